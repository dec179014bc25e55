package com.neusoft.snap.cordova;

/**
 * Names shared with the pages that call the SnapCallBridge plugin:
 * cordova.exec(ok, fail, SnapBridgeConstants.pluginName, fromHtmlDataKey, [{select: "shareChannel", parameter: {url: ..}}]).
 */
public class SnapBridgeConstants {
    public static final String pluginName = "SnapCallBridge";
    public static final String fromHtmlDataKey = "fromHtmlData";
    public static final String selectKey = "select";
    public static final String shareChannel = "shareChannel";
    public static final String parameterKey = "parameter";
}
