/*
 * Records custom analytics events. Each call puts the event name, the current time in milliseconds
 * and any parameters into one JSON object, then hands it to DBOperate as a one-element list.
 */
package com.neusoft.sdk;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.sdk.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** Custom analytics events, cached in the SDK database (DBOperate, dynamic records) of the current session. */
public class NeuService {

    public static void eventCustom(String event) {
        eventCustom(event, null);
    }

    public static void eventCustom(String event, HashMap<String, Object> params) {
        // Without an application instance there is no context for the database, so the event is
        // dropped.
        if (NMafApplication.getInstance() == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("time", System.currentTimeMillis());
            if (params != null) json.put("params", new JSONObject(params));
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            list.add(json);
            DBOperate.saveJsonData(NMafApplication.getInstance(), list, "D");
        } catch (Exception e) {
            Utils.logger("e", "eventCustom error !", e);
        }
    }
}
