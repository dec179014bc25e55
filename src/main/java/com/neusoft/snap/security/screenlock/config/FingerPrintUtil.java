/*
 * Static helpers around FingerprintManagerCompat, plus the per-user screen-lock flags kept in
 * ScreenLockPrefs. The hardware checks wrap each framework call in catch (Throwable) and fall back
 * to false, so a device whose fingerprint service cannot be reached reads as unsupported.
 * authenticate starts one session, stores its cancellation signal in the shared static field and
 * forwards each framework callback to an AuthCallback; releaseCancellationSignal later cancels
 * that session. The flag accessors look up the current user id on every call, so they act for
 * whichever user is logged in at that moment.
 */
package com.neusoft.snap.security.screenlock.config;

import android.util.Log;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.security.screenlock.lock.ScreenLockPrefs;

/**
 * 指纹工具类
 */
public final class FingerPrintUtil {

    /**
     * 取消指纹验证的信号
     */
    public static android.support.v4.os.CancellationSignal cancellationSignal;

    /**
     * 判断设备是否支持指纹功能
     * @return true 当前设备支持，false 当前设备不支持指纹验证
     */
    public static boolean isHardwareDetected() {

        // Stays false unless the framework call returns normally with true.
        boolean isDetected = false;

        try {
            isDetected = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(SnapApplication.appContext).isHardwareDetected();
        }catch (Throwable t) {
            isDetected = false;
            Log.d("FingerPrintUtil", "get fingerprintmanager error or exception occured!");
        }

        return isDetected;
    }

    /**
     * 判断设备是否录入指纹信息
     * @return true 已录入指纹信息，false 未录入指纹信息
     */
    public static boolean hasEnrolledFingerprints() {

        boolean hasEnrolled = false;

        try {
            // UserSecureFragment uses this to decide whether fingerprint can be switched on, and
            // to clear the stored flag when nothing is enrolled.
            hasEnrolled = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(SnapApplication.appContext).hasEnrolledFingerprints();
        }catch (Throwable t) {
            hasEnrolled = false;
            Log.d("FingerPrintUtil", "get fingerprintmanager error or exception occured!");
        }

        return hasEnrolled;
    }

    /**
     * 调起指纹验证程序
     * @param callback 验证结果回调
     */
    public static void authenticate(final AuthCallback callback) {

        android.support.v4.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = null;

        try {
            fingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(SnapApplication.appContext);
        }catch (Throwable t) {
            // Failing to get the manager is reported as onFailed, not onError, so
            // FingerPrintUnlockDialog counts it as one rejected attempt.
            fingerprintManager = null;
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        FingerPrintCipher cipher = null;

        try {
            // A cipher that cannot be built does not abort; the session below then runs with a
            // null crypto object.
            cipher = new FingerPrintCipher();
        }catch (Throwable t) {
            cipher = null;
        }

        android.support.v4.hardware.fingerprint.FingerprintManagerCompat.CryptoObject fingerprintCryptoObject = null;

        try {
            fingerprintCryptoObject = cipher == null ? null : cipher.createCryptoObject();
        }catch (Throwable t) {
            fingerprintCryptoObject = null;
        }

        // Replaces whatever signal the field held, so a later releaseCancellationSignal acts only
        // on this newest session.
        cancellationSignal = new android.support.v4.os.CancellationSignal();

        try {
            // Results reach the callback only when it is non-null. A Throwable while starting is
            // reported through onError.
            fingerprintManager.authenticate(fingerprintCryptoObject, 0, cancellationSignal, new android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

                    if (callback != null) {
                        callback.onHelp(helpMsgId, helpString);
                    }
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {

                    if (callback != null) {
                        callback.onError(errMsgId, errString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result) {

                    if (callback != null) {
                        callback.onSucceeded(result);
                    }
                }

                @Override
                public void onAuthenticationFailed() {

                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }, null);
        }catch (Throwable t) {
            if (callback != null) {
                // The throwable's text becomes the error string. Because this code is not
                // FINGERPRINT_ERROR_CANCELED, FingerPrintUnlockDialog handles it as a real error.
                callback.onError(android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, String.valueOf(t));
            }
        }
    }

    /**
     * 验证调起指纹界面回调
     */
    interface AuthCallback{

        /**
         * 当指纹验证通过
         */
        void onSucceeded(android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result);

        /**
         * 当指纹验证失败
         */
        void onFailed();

        /**
         * 当指纹验证出现错误
         */
        void onError(int errMsgId, CharSequence errString);

        /**
         * 当指纹验证出现帮助提示
         */
        void onHelp(int helpMsgId, CharSequence helpString);
    }

    /**
     * @return 返回是否开启指纹设置
     */
    public static boolean isFingerPrintEnabled() {

        // All flags here are stored per user, keyed by the id from getUserId().
        return ScreenLockPrefs.hasStartFingerPrint(UserProfileManager.getInstance().getUserId());
    }

    /**
     * 设置是否开启指纹
     * @param isEnabled 是否开启
     */
    public static void setFingerPrintEnabled(boolean isEnabled) {

        // Writes are dropped silently if ScreenLockPrefs.init has not run, and the getters then
        // return false.
        ScreenLockPrefs.setFingerPrintStarted(UserProfileManager.getInstance().getUserId(), isEnabled);
    }

    /**
     * 设置屏幕锁定
     * @param isLockSet 是否已设置
     */
    public static void setScreenLockSet(boolean isLockSet) {

        // UserSecureFragment keeps this flag and the fingerprint flag from both being on, by
        // clearing one whenever it turns the other on.
        ScreenLockPrefs.setScreenLockSet(UserProfileManager.getInstance().getUserId(), isLockSet);
    }

    /**
     * 判断屏幕锁定是否设置
     */
    public static boolean isScreenLockSet() {

        // Returns false for a user who never set the flag, because the stored default is false.
        return ScreenLockPrefs.hasSetScreenLock(UserProfileManager.getInstance().getUserId());
    }

    /**
     * 设置是否为首次设置锁屏状态
     * @param isSet 是否首次设置
     */
    public static void setFirstSetScreenLock(boolean isSet) {

        ScreenLockPrefs.setFirstSetScreenLock(UserProfileManager.getInstance().getUserId(), isSet);
    }

    /**
     * 释放指纹取消信号
     */
    public static void releaseCancellationSignal() {

        // Acts only when a signal is set and isCanceled() is false. The field is then nulled, so a second
        // release does nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {

            // Ends the running session. A cancellation can come back as
            // FINGERPRINT_ERROR_CANCELED, the code that FingerPrintUnlockDialog drops.
            cancellationSignal.cancel();

            cancellationSignal = null;
        }
    }


}
