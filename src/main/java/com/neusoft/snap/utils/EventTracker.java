/*
 * Forwards custom analytics events to the NeuService SDK, either bare or with one string key-value
 * pair placed in a fresh map on each call.
 */
package com.neusoft.snap.utils;

import com.neusoft.sdk.NeuService;

import java.util.HashMap;

/**
 * 设置应用统计相关事件及参数的方法，便于开发
 * SDK内部提供的设置统计的方法
 */

public class EventTracker {

    public static void trackEvent(String event) {
        NeuService.eventCustom(event);
    }

    public static void trackEventWithParam(String event, String key, String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        NeuService.eventCustom(event, params);
    }

}
