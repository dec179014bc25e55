/*
 * Static store for per-user security booleans in the private "SnapUserSecurity" preferences file.
 * Each key is the user id followed by a fixed suffix, so user "42" has its screen lock flag under
 * "42hasSetScreenLock". init must run before anything else; until it does, getters return false
 * and setters do nothing.
 */
package com.neusoft.snap.security.screenlock.lock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 屏幕锁定是否开启应用偏好设置
 */
public class ScreenLockPrefs {

    /**
     * 偏好设置
     */
    protected static SharedPreferences prefs;

    /**
     * 偏好设置编辑器
     */
    protected static SharedPreferences.Editor editor;

    /**
     * 初始化
     * @param context 上下文
     */
    public static void init(Context context) {

        try {

            if (!isInitialized()) {

                // Runs only once, because later calls see isInitialized. An exception is swallowed
                // and leaves both fields null.
                prefs = context.getSharedPreferences("SnapUserSecurity", Context.MODE_PRIVATE);
                editor = prefs.edit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks if has been initialized.
     */
    public static boolean isInitialized() {
        return prefs != null && editor != null;
    }

    /**
     * 屏幕锁定是否设置
     */
    public static boolean hasSetScreenLock(String userId){

        if(editor == null) {
            return false;
        }

        // Only editor is checked, but init assigns prefs before editor, so prefs is non-null here.
        return prefs.getBoolean(userId + "hasSetScreenLock", false);
    }

    /**
     * 设置锁屏是否开启
     */
    public static void setScreenLockSet(String userId, boolean bAutoSet){

        if(editor == null) {
            return;
        }

        editor.putBoolean(userId + "hasSetScreenLock", bAutoSet);
        // commit writes synchronously, so a value read right afterwards reflects the change.
        editor.commit();
    }

    /**
     * 是否已经开启指纹
     */
    public static boolean hasStartFingerPrint(String userId){

        if(editor == null) {
            return false;
        }

        return prefs.getBoolean(userId + "hasStartFingerPrint", false);
    }

    /**
     * 开启指纹
     */
    public static void setFingerPrintStarted(String userId, boolean bAutoSet){

        if(editor == null) {
            return;
        }

        editor.putBoolean(userId + "hasStartFingerPrint", bAutoSet);
        editor.commit();
    }

    /**
     * 第一次生成手势密码设置
     */
    public static void setFirstSetScreenLock(String userId,boolean bAutoSet){

        if(editor == null) {
            return;
        }

        editor.putBoolean(userId + "firstSetScreenLock", bAutoSet);
        // No getter in this class reads this key back.
        editor.commit();

    }
}
