/*
 * Logs under the tag NeuSdk and provides a null-to-empty string helper for the analytics SDK.
 */
package com.neusoft.sdk.util;

import android.util.Log;

/** Logging and null helpers of the analytics SDK. */
public class Utils {
    private static final String TAG = "NeuSdk";

    public static void logger(String level, String msg) {
        logger(level, msg, null);
    }

    public static void logger(String level, String msg, Throwable t) {
        // Level "e" logs an error and "w" a warning; any other level, null included, logs at
        // debug.
        if ("e".equals(level)) Log.e(TAG, msg, t);
        else if ("w".equals(level)) Log.w(TAG, msg, t);
        else Log.d(TAG, msg, t);
    }

    public static String nvl(String s) {
        return s == null ? "" : s;
    }
}
