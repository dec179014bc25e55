package com.neusoft.snap.utils;

/** Foreground bookkeeping: when a screen of the app was last resumed. */
public class AppStateUtils {
    public static long lastResumeTime;

    public static void onActivityResumed() {
        lastResumeTime = System.currentTimeMillis();
    }
}
