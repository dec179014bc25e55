/*
 * Singleton over one private SharedPreferences file, with a getter and setter for each stored
 * setting. Writes go through apply, which writes to disk in the background while later reads
 * already see the new value. Getters fall back to "", 0 or false for keys never written. The token
 * values and the value stored under the empty key go through DesCipher on write and read, and the
 * three time setters store the given time plus one day.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.neusoft.nmaf.crypto.DesCipher;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.setting.multilanguage.LocaleUtils;

public class UserPreferences {
    private SharedPreferences prefs;
    private static UserPreferences instance;

    private UserPreferences() {
        prefs = SnapApplication.getInstance().getSharedPreferences(
                "snap_shared_preference",
                Activity.MODE_PRIVATE);
    }

    /**
     * Created on the first call, which needs the SnapApplication instance to already exist; later
     * calls return the same object.
     */
    public static UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }

    // 记录相机图片路径
    public void setChatCameraPicPath(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("chat_camera_pic_path", path);
        editor.apply();
    }

    public String getChatCameraPicPath() {
        // "" when no path was recorded.
        return prefs.getString("chat_camera_pic_path", "");
    }

    // 未读好友申请记录
    public void setUnreadFriendCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("un_read_friend_count", count);
        editor.apply();
    }

    public int getUnreadFriendCount() {
        // 0 until a count has been stored.
        return prefs.getInt("un_read_friend_count", 0);
    }

    // 未读群申请记录
    public void setUnreadGroupApply(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("un_read_group_apply", count);
        editor.apply();
    }

    public int getUnreadGroupApply() {
        return prefs.getInt("un_read_group_apply", 0);
    }

    // 检查更新间隔
    public void setUnforceUpdateLastTime(long value) {
        // Adds one day in milliseconds, 1000*60*60*24 = 86,400,000, so the stored value is the end
        // of the interval rather than the time passed in.
        value += 1000 * 60 * 60 * 24;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putLong("unforce_update_last_time", value);
        editor.apply();
    }

    public long getUnforceUpdateLastTime() {
        if (prefs == null) {
            return 0;
        }
        // 0 when never set.
        return prefs.getLong("unforce_update_last_time", 0);
    }

    // ohwyaa token过期间隔
    public void setOhwyaaTokenLastTime(long value) {
        // Same one-day offset as the other time setters, e.g. a value of 1,000 is stored as
        // 86,401,000.
        value += 1000 * 60 * 60 * 24;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putLong("ohwyaa_token_last_time", value);
        editor.apply();
    }

    public long getOhwyaaTokenLastTime() {
        if (prefs == null) {
            return 0;
        }
        return prefs.getLong("ohwyaa_token_last_time", 0);
    }

    // 加密保存数据
    public void setEncryptedValue(String value) {
        // Uses the same preference key as setPlainValue and getEncryptedValue, so the value last
        // written by either of those setters is the one getEncryptedValue decrypts.
        String encryptedValue = DesCipher.encrypt("", value);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("", encryptedValue);
        editor.apply();
    }

    public String getMicroToken() {
        if (prefs == null) {
            return "";
        }
        String value = prefs.getString("micro_token", "");
        // An empty or missing value returns "" without calling DesCipher.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Expects the stored text to be DesCipher output.
        return DesCipher.decrypt("", value);
    }

    public String getEncryptedValue() {
        if (prefs == null) {
            return "";
        }
        String value = prefs.getString("", "");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return DesCipher.decrypt("", value);
    }

    // 租户名称
    public void setTenantName(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tenant_name", value);
        editor.apply();
    }
    public String getTenantName() {
        return prefs.getString("tenant_name", "");
    }

    // 租户id
    public void setTenantId(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tenant_id", value);
        editor.apply();
    }
    public String getTenantId() {
        return prefs.getString("tenant_id", "");
    }

    // 语言选项
    public void setLanguageValue(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("language_value", value);
        editor.apply();
    }


    public String getLanguage() {
        if (prefs == null) {
            return LocaleUtils.getCurrentLanguageCode();
        }
        // Falls back to the device's current language code from LocaleUtils when no choice was
        // stored.
        return prefs.getString("language_value", LocaleUtils.getCurrentLanguageCode());
    }

    public void setMicroInfoStatus(String param) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("microInfoStatus", param);
        editor.apply();
    }

    public void setMicroInfoId(String param) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("microInfoID", param);
        editor.apply();
    }

    public String getMicroInfoId() {
        return prefs.getString("microInfoID", "");
    }

    public void setMicroInfoKey(String param) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("microInfoKey", param);
        editor.apply();
    }

    public String getMicroInfoKey() {
        return prefs.getString("microInfoKey", "");
    }

    public void setMicroSnsStatus(String param) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("microSnsStatus", param);
        editor.apply();
    }

    // 非加密
    public void setPlainValue(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", value);
        editor.apply();
    }

    public void setMicroSnsKey(String param) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("microSnsKey", param);
        editor.apply();
    }

    // SASS租户类型
    public void setSassTenantType(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("sass_tenant_type", value);
        editor.apply();
    }

    public String getSassTenantType() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString("sass_tenant_type", "");
    }

    // 党员角色
    public void setPartyMemberRole(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("party_member_role", value);
        editor.apply();
    }

    public String getPartyMemberRole() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString("party_member_role", "");
    }

    // 是否已经加载主页面
    public boolean isMainLoad() {
        // false until setMainLoad(true) has been called.
        return prefs.getBoolean("is_main_load", false);
    }
    public void setMainLoad(boolean isLoad) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_main_load", isLoad);
        editor.apply();
    }

    // web登录值
    public String getWebLoginValue(){
        return prefs.getString("web_login_value","");
    }
    public void setWebLoginValue(String mWebLoginValue){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("web_login_value", mWebLoginValue);
        editor.apply();
    }

    // 租户token有效期
    public void setTenantTokenLastTime(long value) {
        // Stores value + 86,400,000 ms, the same one-day offset as the other time setters.
        value += 1000 * 60 * 60 * 24;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putLong("tenant_token_last_time", value);
        editor.apply();
    }

    public long getTenantTokenLastTime() {
        if (prefs == null) {
            return 0;
        }
        return prefs.getLong("tenant_token_last_time", 0);
    }

    /**
     * Decrypts what setTenantToken stored; an empty or missing value returns "" without calling
     * DesCipher.
     */
    public String getTenantToken() {
        if (prefs == null) {
            return "";
        }
        String value = prefs.getString("tenant_token", "");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return DesCipher.decrypt("", value);
    }

    public void setTenantToken(String value) {
        // Stores the DesCipher-encrypted form, which getTenantToken decrypts when reading.
        String encryptedValue = DesCipher.encrypt("", value);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString("tenant_token", encryptedValue);
        editor.apply();
    }

    // 展示大红点的标识
    public void setRedCirclePoint(int param) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putInt("show_red_circle_point", param);
        editor.apply();
    }

    public int getRedCirclePoint() {
        if (prefs == null) {
            return 0;
        }
        // 0 when never set.
        return prefs.getInt("show_red_circle_point", 0);
    }

    // web登录验证码
    public String getWebLoginCaptcha(){
        return prefs.getString("web_login_captcha","");
    }

    // 标记用户是否已经设置过某个值
    public void markFlagSet(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, true);
        editor.apply();
    }

    // 检查用户是否已经设置过某个标识
    public boolean isFlagSet(String key) {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(key, false);
    }

}
