/*
 * Process-wide holder of the signed-in user's profile, server-driven feature flags, last-login
 * details and personal settings, all persisted through KeyValueStore. The current user is cached
 * in memory and backed by the "CurrentUser" JSON entry. saveCurrentUser and refreshUserInfo write
 * that entry, and getCurrentUser reads it lazily; the permission, id, login and settings methods
 * all go through getCurrentUser. fetchSysConfig stores the server's config list as "config_info",
 * and each flag getter re-parses that JSON on every call, keeping the last recognised value in a
 * field. Personal settings live in a separate "usetting" store that is used only once the current
 * user has an id.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.reponse.PersonalInfoResponse;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.vo.LastLoginInfo;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SysConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户个人信息管理
 */
public class UserProfileManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static UserProfileManager instance;

    /**
     * Filled lazily from the store by getCurrentUser; once set, even to an empty placeholder, the
     * store is not read again until saveCurrentUser or refreshUserInfo replaces it.
     */
    private PersonalInfoVO currentUser = null;        //当前登陆的用户
    /**
     * Defaults for the config flags. Each getter overwrites its field only when config_info holds
     * a recognised value, so the last known value survives a missing key or an unrecognised one.
     */
    private boolean displayOrganization = true;       //显示组织数
    private boolean friendChatOnly = false;           //是否只能好友之间聊天
    private boolean loaded = false;
    private boolean initialized = false;
    private boolean showAbout = true; //显示关于信息

    private boolean panEnabledFlag = true;

    private boolean enableFriend = true; // 是否开启好友
    private boolean enablePan = true; // 是否开启网盘

    /**
     * Starts empty, so getSlidePictures returns an empty array until a SLIDE_PICTURES entry is
     * found.
     */
    private String[] slidePictures = new String[0];         // 轮播图片
    private String lastUsername = "";

    private PersonalSettingVO personalSetting = null; // 个人设置

    /**
     * Backing store named "UserProfile", holding the CurrentUser, config_info, AutoLogin,
     * LastPassword and UpdateLoadingFlag entries.
     */
    private KeyValueStore userProfileStore;


    /**
     * The class-level lock makes the null check and the creation atomic, so concurrent first calls
     * share one instance.
     */
    public static synchronized UserProfileManager getInstance() {
        if (instance == null)
            instance = new UserProfileManager();

        return instance;
    }

    private UserProfileManager() {
        this.userProfileStore = new KeyValueStore("UserProfile");
    }

    /**
     * 获得当前用户的信息
     *
     * @return
     */
    public synchronized PersonalInfoVO getCurrentUser() {
        // The stored JSON is deserialised only while the cache is empty, and
        // SnapApplication.screenDensity is set from PersonalInfoResponse.getCompletion only on
        // that load.
        if (currentUser == null) {
            String user = userProfileStore.getString("CurrentUser", "");
            if (CommonUtils.isNotBlank(user)) {
                currentUser = JsonUtils.fromJson(user, PersonalInfoVO.class);
            }

            if (currentUser != null) {
                SnapApplication.screenDensity = PersonalInfoResponse
                        .getCompletion(currentUser);
            }
        }

        // Falls back to an empty PersonalInfoVO so callers never receive null; that placeholder is
        // cached like a loaded user.
        if (currentUser == null) {
            currentUser = new PersonalInfoVO();
        }

        return currentUser;
    }

    /**
     * 设置当前用户的IM消息发送接收权限信息
     *
     * @param imPermit
     */
    public void setImPermit(String imPermit) {
        // Only the in-memory user changes. The change reaches the store the next time the whole
        // user is serialised and saved, as setOhwyaaTagStateAndSave does.
        getCurrentUser().setImPermit(imPermit);
    }

    /**
     * 设置当前用户的网盘权限信息
     *
     * @param panPermit
     */
    public void setPanPermit(String panPermit) {
        getCurrentUser().setPanPermit(panPermit);
    }

    /**
     * 是否可以接收/发送IM消息（true 可以；false 不可以）
     *
     * @return
     */
    public boolean isImPermitted() {
        // A missing or empty permit means no restriction; otherwise MessageUtils.isAcceptable
        // decides.
        if (TextUtils.isEmpty(getCurrentUser().getImPermit())) {
            return true;
        } else {
            return MessageUtils.isAcceptable(getCurrentUser().getImPermit());
        }
    }

    /**
     * 是否可以查看和编辑网盘（true 可以；false 不可以）
     *
     * @return
     */
    public boolean isPanPermitted() {
        // Unlike isImPermitted, there is no empty-permit shortcut here; FileUtils.isAllowed alone
        // decides, including for a null or empty permit.
        return FileUtils.isAllowed(getCurrentUser().getPanPermit());
    }

    /**
     * 设置更新状态记录
     *
     * @param flag
     */
    public synchronized void setUpdateLoadingFlag(boolean flag) {
        userProfileStore.edit()
                .putBoolean("UpdateLoadingFlag", flag)
                .commit();
    }

    /**
     * 获取轮播图片
     *
     * @return
     */
    public synchronized String[] getSlidePictures() {
        // Re-reads and re-parses config_info on each call. For example, an entry with paramKey
        // SLIDE_PICTURES and paramValue "a.jpg,b.jpg" is split on commas by CommonUtils.split into
        // two names. Without such an entry, the previous array is returned.
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    // Null list elements are skipped; the first matching key wins and the loop
                    // stops there.
                    if (item == null) continue;
                    if (CommonUtils.isEqual(item.getParamKey(), "SLIDE_PICTURES")) {
                        String value = item.getParamValue();
                        slidePictures = CommonUtils.split(value, ",");
                        break;
                    }
                }
            }
        }
        return slidePictures;
    }

    /**
     * 是否只能好友之间聊天
     *
     * @return
     */
    public synchronized boolean isFriendChatOnly() {
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    if (item == null) continue;
                    if (CommonUtils.isEqual(item.getParamKey(), "FRIEND_CHAT_ONLY")) {
                        String value = item.getParamValue();
                        // Only "1" and "2" are recognised here, unlike the "1"/"0" pair the other
                        // flags use. "0" or any other value leaves the previous answer, which
                        // starts as false.
                        if (CommonUtils.isEqual(value, "1")) {
                            friendChatOnly = true;
                        } else if (CommonUtils.isEqual(value, "2")) {
                            friendChatOnly = false;
                        }
                        break;
                    }
                }
            }
        }

        return this.friendChatOnly;
    }

    /**
     * 是否显示“关于”栏目
     *
     * @return
     */
    public synchronized boolean isShowAbout() {
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    if (item == null) continue;
                    if (CommonUtils.isEqual(item.getParamKey(), "SHOW_ABOUT")) {
                        String value = item.getParamValue();
                        // "1" shows the section and "0" hides it; any other value keeps the
                        // previous answer, which starts as true.
                        if (CommonUtils.isEqual(value, "1")) {
                            showAbout = true;
                        } else if (CommonUtils.isEqual(value, "0")) {
                            showAbout = false;
                        }
                        break;
                    }
                }
            }
        }

        return showAbout;
    }


    /**
     * 获取朋友圈名称
     *
     * @return
     */
    public synchronized String getFriendCircleName(Context context) {
        // Read from the app's string resources, not from config_info.
        return context.getResources().getString(R.string.friend_circle_name);
    }

    /***
     * 朋友圈是否可见
     *
     * @return
     */
    public synchronized boolean isFriendCircleVisible(Context context) {
        return true;
    }

    /**
     * 是否显示“组织架构”栏目
     *
     * @return
     */
    public synchronized boolean isDisplayOrganization() {
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    if (item == null) continue;
                    // Same parse-and-cache pattern as isShowAbout, keyed on DISPLAY_ORGANIZATION;
                    // the default is true.
                    if (CommonUtils.isEqual(item.getParamKey(), "DISPLAY_ORGANIZATION")) {
                        String value = item.getParamValue();
                        if (CommonUtils.isEqual(value, "1")) {
                            displayOrganization = true;
                        } else if (CommonUtils.isEqual(value, "0")) {
                            displayOrganization = false;
                        }
                        break;
                    }
                }
            }
        }
        return this.displayOrganization;
    }

    /**
     * 是否显示“好友”栏目
     *
     * @return
     */
    public synchronized boolean isFriendEnabled() {
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    if (item == null) continue;
                    // Same pattern keyed on ENABLE_FRIEND; the default is true.
                    if (CommonUtils.isEqual(item.getParamKey(), "ENABLE_FRIEND")) {
                        String value = item.getParamValue();
                        if (CommonUtils.isEqual(value, "1")) {
                            enableFriend = true;
                        } else if (CommonUtils.isEqual(value, "0")) {
                            enableFriend = false;
                        }
                        break;
                    }
                }
            }
        }

        return enableFriend;
    }

    /**
     * 是否显示“网盘”栏目
     *
     * @return
     */
    public synchronized boolean isPanEnabled() {
        String config = userProfileStore.getString("config_info", "");
        if (CommonUtils.isNotBlank(config)) {
            List<SysConfigInfo> data = JsonUtils.fromJsonList(config, SysConfigInfo.class);
            if (data != null) {
                for (SysConfigInfo item : data) {
                    if (item == null) continue;
                    // Same pattern keyed on ENABLE_PAN; the default is true.
                    if (CommonUtils.isEqual(item.getParamKey(), "ENABLE_PAN")) {
                        String value = item.getParamValue();
                        if (CommonUtils.isEqual(value, "1")) {
                            enablePan = true;
                        } else if (CommonUtils.isEqual(value, "0")) {
                            enablePan = false;
                        }
                        break;
                    }
                }
            }
        }

        return enablePan;
    }

    /**
     * 返回当前登录用户ID
     *
     * @return 登录用户ID
     */
    public synchronized String getUserId() {
        // Returns the cached user's id; for the empty placeholder user, this is whatever a new
        // PersonalInfoVO holds.
        String ret = "";

        if (getCurrentUser() != null) {
            ret = getCurrentUser().getUserId();
        }

        return ret;
    }

    /**
     * Sets the tag state to 1 and persists it by round-tripping through JSON, so saveCurrentUser
     * also rebuilds the avatar list.
     */
    public void setOhwyaaTagStateAndSave() {
        if (getCurrentUser() != null) {
            getCurrentUser().setOhwyaaTagState(1);
            saveCurrentUser(JsonUtils.toJson(getCurrentUser()));
        }
    }


    /**
     * 保存当前用户
     *
     * @param user
     */
    public synchronized void saveCurrentUser(final String user) {
        // Blank input is ignored and leaves both the cache and the store as they were.
        if (CommonUtils.isNotBlank(user)) {
            this.currentUser = JsonUtils.fromJson(user, PersonalInfoVO.class);
            // Avatar URLs are derived from the user id and replace any avatars the JSON carried,
            // in large, middle, small order. refreshUserInfo stores only middle then large, so
            // index-based readers see different lists depending on which method saved last.
            List<String> avatars = new ArrayList<String>();
            avatars.add(ImUrls.getLargeAvatarUrl(currentUser.getUserId()));
            avatars.add(ImUrls.getMiddleAvatarUrl(currentUser.getUserId()));
            avatars.add(ImUrls.getSmallAvatarUrl(currentUser.getUserId()));
            currentUser.setAvatars(avatars);

            // Stores the rebuilt object rather than the input string, so the avatar list is part
            // of what getCurrentUser later reloads.
            String json = JsonUtils.toJson(this.currentUser);

            this.userProfileStore.edit().putString("CurrentUser", json).commit();
        }
    }

    /**
     * 查询模块配置集合
     */
    public synchronized void fetchSysConfig(final ImCallback callback) {

        // Asks the notice API for every config entry of the tenant held in UserPreferences.
        String url = ImUrls.getNoticeApiRoot() + "sysconfig/queryall";

        // 参数
        RequestParams params = new RequestParams();
        params.put("tenantId", UserPreferences.getInstance().getTenantId());

        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            /**
             * 请求开始运行
             */
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                try {
                    // Parsing and storing run off the UI thread in doInBackground. The callback
                    // and the GetConfigInfoSuccess broadcast come from onPostExecute, after
                    // config_info has been committed, so listeners that read the flags see the new
                    // values.
                    AsyncTask<JSONArray, Integer, Boolean> asyncTask = new AsyncTask<JSONArray, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(JSONArray... params) {

                            // Re-serialises the array as a SysConfigInfo list, the form the flag
                            // getters parse back; it reads the captured response rather than the
                            // params argument.
                            String config = JsonUtils.toJson(JsonUtils.fromJsonList(response.toString(), SysConfigInfo.class));

                            userProfileStore.edit().putString("config_info", config).commit();

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            notifyConfigLoaded();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                        }

                        protected void notifyConfigLoaded() {
                            // The caller's callback fires before the broadcast.
                            UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                            //广播配置加载成功
                            UIEvent event = new UIEvent();
                            event.setType(UIEventType.GetConfigInfoSuccess);
                            UIEventManager.getInstance().broadcast(event);
                        }
                    };
                    asyncTask.execute(response);

                } catch (Exception ex) {
                    // If building or starting the task throws, the error is only printed and the
                    // callback is never invoked.
                    ex.printStackTrace();
                }

            }

            /**
             * 请求失败
             * @param error  异常信息
             * @param content 异常内容
             */
            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                // A transport failure reports code -2 with the raw response content.
                UIEventManager.getInstance().sendErrorCallBack(callback, -2, content);
            }
        });
    }

    /**
     * 刷新用户信息（与服务器同步）
     */
    public synchronized void refreshUserInfo(final ImCallback callback) {

        // Uses the cached user's id, so a user must have been saved or loaded before this request
        // is useful.
        String userId = getUserId();
        String url = ImUrls.getDjMobileUserUrl();

        // 参数
        RequestParams params = new RequestParams();
        params.put("userId", userId);

        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            /**
             * 请求开始运行
             */
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing code defaults to 0 and counts as success; any non-zero code
                    // reports failure.
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");

                    if (code == 0) {
                        // getJSONObject throws if result is absent; the exception lands in the
                        // catch and reports the same failure.
                        JSONObject result = response.getJSONObject("result");
                        // 保存用户im权限
                        String imPermit = JsonUtils.getString(result, "imPermit");
                        // The IM permit goes to MessageUtils before the user object itself is
                        // replaced.
                        MessageUtils.updateImPermit(imPermit);

                        PersonalInfoVO userInfo = JsonUtils.fromJson(result.toString(), PersonalInfoVO.class);
                        // The server object replaces the cached user entirely, so local-only
                        // changes such as those from setImPermit are dropped.
                        currentUser = userInfo;

                        List<String> avatars = new ArrayList<String>();
                        avatars.add(ImUrls.getMiddleAvatarUrl(currentUser.getUserId()));
                        avatars.add(ImUrls.getLargeAvatarUrl(currentUser.getUserId()));
                        currentUser.setAvatars(avatars);

                        String newCurrentUser = JsonUtils.toJson(currentUser);

                        // The user is stored before the callback and the UpdateUserInfoMsg
                        // broadcast, so listeners that reload the user get the new data.
                        userProfileStore.edit().putString("CurrentUser", newCurrentUser).commit();

                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                        UIEvent event = new UIEvent(UIEventType.UpdateUserInfoMsg);
                        UIEventManager.getInstance().broadcast(event);
                    } else {
                        // Every failure path (a server code, an exception or a transport error)
                        // reports -2 with the same localized message.
                        UIEventManager.getInstance().sendErrorCallBack(callback, -2, StringResources.getString(R.string.user_info_update_failed));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -2, StringResources.getString(R.string.user_info_update_failed));
                }

            }

            /**
             * 请求失败
             * @param error  异常信息
             * @param content 异常内容
             */
            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -2, StringResources.getString(R.string.user_info_update_failed));
            }
        });

    }

    /**
     * 获得最后一次登录的信息
     *
     * @return
     */
    public synchronized LastLoginInfo getLastLoginInfo() {
        // Auto-login holds only if the stored AutoLogin flag is set and a non-blank LastPassword
        // exists; the username is the current user's id, not a login name.
        LastLoginInfo lastLoginInfo = new LastLoginInfo();

        boolean isAutoLogin = this.userProfileStore.getBoolean("AutoLogin", false);

        lastLoginInfo.setAutoLogin(isAutoLogin);

        PersonalInfoVO user = this.getCurrentUser();
        if (user != null) {
            lastLoginInfo.setUsername(user.getUserId());
        } else {
            //用户为空,去除自动登录
            lastLoginInfo.setAutoLogin(false);
        }

        String lastPassword = this.userProfileStore.getString("LastPassword", "");
        if (CommonUtils.isNotBlank(lastPassword)) {
            lastLoginInfo.setPassword(lastPassword);
        } else {
            //密码为空,去除自动登录
            lastLoginInfo.setAutoLogin(false);
        }

        return lastLoginInfo;
    }

    /**
     * 设置最后一次登录的密码
     *
     * @param Password
     */
    public synchronized void setLastPassword(String Password) {
        // Stored under LastPassword for getLastLoginInfo; an empty value later disables auto-login
        // there.
        this.userProfileStore.edit()
                .putString("LastPassword", Password)
                .commit();
    }

    /**
     * 设置是否为自动登录
     *
     * @param autoLogin
     */
    public synchronized void setAutoLogin(boolean autoLogin) {
        // Read back by getLastLoginInfo, which still clears auto-login when no password is stored.
        this.userProfileStore.edit()
                .putBoolean("AutoLogin", autoLogin)
                .commit();
    }

    /**
     * The setting is cached after the first call, and the store is read only while nothing is
     * cached. A default PersonalSettingVO is cached when there is no user id or no stored JSON, so
     * a default cached before login hides the stored settings until savePersonalSetting replaces
     * it.
     */
    public synchronized PersonalSettingVO getPersonalSetting() {
        if (personalSetting == null) {
            KeyValueStore store = getSettingStore();
            if (store != null) {
                String usetting = store.getString("usetting", "");
                if (CommonUtils.isNotBlank(usetting)) {
                    personalSetting = JsonUtils.fromJson(usetting, PersonalSettingVO.class);
                }
            }
        }

        if (personalSetting == null) {
            personalSetting = new PersonalSettingVO();
        }
        return personalSetting;
    }

    /**
     * Returns null unless the current user has a non-blank id; a new KeyValueStore is opened on
     * each call.
     */
    private KeyValueStore getSettingStore() {
        KeyValueStore store = null;
        PersonalInfoVO userInfo = this.getCurrentUser();
        if (userInfo != null && CommonUtils.isNotBlank(userInfo.getUserId())) {
            store = new KeyValueStore("usetting", true);
        }

        return store;
    }

    public synchronized void savePersonalSetting(final PersonalSettingVO setting) {

        // The cache updates at once, while the store write happens later on its own thread. A null
        // setting is cached as null and stored as "", so once that write has landed, the next
        // getPersonalSetting falls back to a default.
        this.personalSetting = setting;

        (new Thread(new Runnable() {

            @Override
            public void run() {
                String settingJson = "";
                if (setting != null) {
                    settingJson = JsonUtils.toJson(setting);
                }

                KeyValueStore store = getSettingStore();
                if (store != null) {
                    store.edit().putString("usetting", settingJson).commit();
                }
            }
        })).start();

    }

}
