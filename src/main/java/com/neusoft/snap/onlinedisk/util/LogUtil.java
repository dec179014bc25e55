package com.neusoft.snap.onlinedisk.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    /**
     * 打印错误日志
     * @param tag   日志Tag
     * @param msg   日志内容
     */
    public static void logError(String tag, String msg) {
        // Forwards to Log.e, so every message goes out at error level.
        Log.e(tag, msg);
    }

}
