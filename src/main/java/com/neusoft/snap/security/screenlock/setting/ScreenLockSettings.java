/*
 * Static pass-throughs to FingerPrintUtil, reporting whether fingerprint unlock is on and whether
 * a screen lock is set.
 */
package com.neusoft.snap.security.screenlock.setting;

import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;

/**
 * 当前用户的锁屏设置
 */
public class ScreenLockSettings {

    public static boolean isFingerPrintEnabled() {
        return FingerPrintUtil.isFingerPrintEnabled();
    }

    public static boolean isScreenLockSet() {
        return FingerPrintUtil.isScreenLockSet();
    }
}
