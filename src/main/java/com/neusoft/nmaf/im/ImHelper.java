/*
 * Static helper that drives the IM websocket through the ImProvider singleton: it tells the server
 * a chat has started, builds the cookie list for the socket, and connects, closes and retries. The
 * login flag, the reconnect permission and the remaining try count live in the "snap_im_config"
 * shared preferences, so they outlast the process, while the in-progress flag is a plain static
 * field. isDoRetryConn combines these: a retry is allowed only when the socket is not open, no
 * connect is in progress, the user is logged in, the network is up and the reconnect flag is set.
 * reconnectIm disconnects, waits one second on a new thread and calls connectIm(true), spending
 * one try. connectIm(false) restores the count to 5. closeImConnection clears the reconnect
 * permission before disconnecting.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.SnapHttpClient;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ImHelper {

    /**
     * Type of the chat now open; startChatTopic does nothing while this or currentChatId is blank.
     */
    public static String currentChatType = "";

    /**
     * Id of the chat now open, appended to the topic string in startChatTopic.
     */
    public static String currentChatId = "";

    /**
     * Set in connectToIm before the provider connects; while true, connectToIm returns early and
     * isDoRetryConn reports false.
     */
    private static boolean webSocketConnecting = false;

    /**
     * Created on first use by getPrefs; every persisted IM flag and the try count go through it.
     */
    private static SharedPreferences prefs = null;

    /**
     * Delegates to closeImConnection, so it also turns off reconnecting.
     */
    public static void closeConnection() {
        closeImConnection();
    }

    public static void startChatTopic() {
        // Local copies are needed because the anonymous listeners below can only capture
        // effectively final locals, and they keep this call's values if another chat is opened
        // later.
        String currentChatTypeTemp = currentChatType;
        String currentChatIdTemp = currentChatId;
        if (CommonUtils.isBlank(currentChatTypeTemp) || CommonUtils.isBlank(currentChatIdTemp)) {
            return;
        }

        final ImProvider provider = ImProvider.getInstance();

        if (TextUtils.equals(currentChatTypeTemp, "user") || CommonUtils.isEqual(currentChatTypeTemp, "micro_app_msg")) {
            // 发送移动端开始聊天
            ImMessageListener receiver = new ImMessageListener() {

                @Override
                public String getTopic() {
                    // For chat id "abc" the topic is the MOBILE_CHAT_START string with "abc"
                    // appended.
                    return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + currentChatIdTemp;
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onMessage(GroupListResponse response) {
                    String topic = response.getTopic();
                    // The subscription is dropped on the first reply whose topic matches, so this
                    // listener handles a single reply.
                    if (topic.equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + currentChatIdTemp)) {
                        provider.removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_START, currentChatIdTemp);
                    }
                }
            };
            provider.subscribe(receiver);
        } else if (TextUtils.equals(currentChatTypeTemp, "security")) {
            Log.d("Imfragement。。。", "最近联系人中发发送密聊邀请。。。");

            provider.inviteSecurityChat(currentChatId);

        } else if (CommonUtils.isEqual(currentChatTypeTemp, "group") || CommonUtils.isEqual(currentChatTypeTemp, "teamGroup")
                || CommonUtils.isEqual(currentChatTypeTemp, "groupMeeting") || CommonUtils.isEqual(currentChatTypeTemp, "groupActivity")
                || CommonUtils.isEqual(currentChatTypeTemp, "groupCourse")
                || CommonUtils.isEqual(currentChatTypeTemp, "public_account_0")
                || CommonUtils.isEqual(currentChatTypeTemp, "public_account_1")
                ) {
            //群组服务发送订阅消息
            List<String> subscribeIds = new ArrayList<String>();
            // A one-item id list holding the current chat id.
            subscribeIds.add(currentChatIdTemp);
            ImMessageListener receiver = new ImMessageListener() {
                @Override
                public String getTopic() {
                    return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + currentChatIdTemp;
                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onMessage(GroupListResponse response) {

                }
            };
            // This listener ignores replies, so nothing in this method removes the subscription,
            // unlike the user branch.
            provider.subscribeWithIds(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), subscribeIds, receiver);
        } else if (CommonUtils.isEqual(currentChatTypeTemp, "security")) {

            //密聊发送订阅消息
            ImMessageListener receiver = new ImMessageListener() {
                @Override
                public String getTopic() {
                    return Constant.App.SECURITY_CHAT_OPEN.getAppStr() + currentChatIdTemp;
                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onMessage(GroupListResponse response) {

                }
            };
            provider.subscribeWithIds(Constant.App.SECURITY_CHAT_OPEN.getAppStr(), null, receiver);
        }
    }

    public static SnapHttpClient getHttpClient() {
        return RequestHelper.getHttpClient();
    }

    /**
     * Keeps only cookies whose path equals the IM root path exactly, so a cookie with a wider path
     * such as "/" is left out. Returns an empty list, not null, when none match.
     */
    public static List<Cookie> getWebSocketCookies() {
        SnapHttpClient httpclient = RequestHelper.getHttpClient();
        CookieStore cookieStore = httpclient.getCookieStore();
        List<Cookie> webSocketCookies = new ArrayList<Cookie>();
        List<Cookie> cookieList = cookieStore.getCookies();
        String imCookiePath = ImUrls.getRootPath();

        Log.e("snap_im", "imCookiePath:" + imCookiePath);

        for (Cookie cookie : cookieList) {
            if (imCookiePath.equals(cookie.getPath())) {
                webSocketCookies.add(cookie);

                Log.e("snap_im_cookie", "websocket_cookie:" + cookie);
            }
        }

        return webSocketCookies;
    }

    /**
     * 重置尝试次数，或断开连接后延时1秒重连
     */
    public static void reconnectIm(boolean userIm) {
        // With userIm true only the try count is restored and no connection is made. Otherwise
        // each call that passes isDoRetryConn spends one try after the delay, so a count of 5
        // allows five delayed attempts over five calls before the count reaches 0 and retries
        // stop.
        if (userIm) {
            setTryCount(5);
        } else {
            ImProvider.getInstance().disconnect();
            if (isDoRetryConn()) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int count = ImHelper.getTryCount();
                        // Checked again after the delay because the connection or network may have
                        // changed during the sleep.
                        boolean isDoRetryConnection = count > 0 && ImHelper.isDoRetryConn();
                        if (isDoRetryConnection) {
                            ImHelper.connectIm(true);
                            Log.i("snap_im", "try reconnect the im: count=" + count);
                            // Decremented only after connectIm returns; connectIm(true) does not
                            // touch the count itself.
                            ImHelper.setTryCount(count - 1);
                        } else {
                            Log.i("snap_im", "no need reconnect the im for: count=" + count + " ,isNetworkAvailable=" + NetworkUtils.isNetworkAvailable() + " isImLogined():" + isImLogined() + "  IS_CONNECTED:"
                                    + isConnected() + " isconnecting:" + ImProvider.getInstance().isClosed());
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 判断与IM服务器的连接状态
     */
    public static boolean isConnected() {
        // Reads provider.isOpen without starting any reconnect.
        return checkConnected(false);
    }

    /**
     * Returns the open state read before any reconnect, so with retry true it still returns false
     * while starting connectIm(false), which also resets the try count to 5.
     */
    public static boolean checkConnected(boolean retry) {
        ImProvider provider = ImProvider.getInstance();
        boolean isconnected = provider.isOpen();
        if (retry && !isconnected && isDoRetryConn()) {
            connectIm(false);
        }
        return isconnected;
    }

    /**
     * 连接到IM聊天服务器
     */
    public static synchronized void connect() {
        connectIm(false);
    }


    /**
     * 连接到聊天服务器
     *
     * @param isTryAgain
     */
    public static synchronized void connectIm(boolean isTryAgain) {
        // connect and connectIm both lock on the ImHelper class, so two callers cannot run
        // connectToIm together through them. Calling connectToIm directly skips that lock.
        connectToIm(isTryAgain);
    }

    /**
     * Checks run in order: logged in, no connect in progress, then the try rule. After that it
     * marks the connect as in progress, broadcasts a WebSocketStartConn UI event, and rebuilds the
     * provider's websocket with the IM cookies before connecting.
     */
    public static void connectToIm(boolean isTryAgain) {
        Log.i("snap_im", "in ImHelper.connectToIm(" + isTryAgain + ")");
        if (!isImLogined()) {
            Log.i("snap_im", "ImHelper.connectToIm() imLogined=false,then no need reconnect!");
            return;
        }
        if (isWebSocketConnecting()) {
            Log.i("snap_im", "ImHelper.connectToIm() isWebSocketConnecting=true,the no need reconnect!");
            return;
        }

        // A first attempt restores 5 tries; a retry must still pass isDoRetryConn.
        if (!isTryAgain) {
            setTryCount(5);
        } else if (!isDoRetryConn()) {
            Log.i("snap_im", "ImHelper.connectToIm() isDoRetryConn=false,then no need reconnect!");
            return;
        }
        Log.i("snap_im", "start connectToIm...");
        setWebSocketConnecting(true);
        List<Cookie> cookies = getWebSocketCookies();
        if (cookies == null) {
            Log.e("snap_im", "ImHelper->connectToIm cookies is null!");
            return;
        }
        ImProvider provider = ImProvider.getInstance();
        if (provider != null) {
            UIEvent uiEvent = new UIEvent();
            uiEvent.setType(UIEventType.WebSocketStartConn);
            UIEventManager.getInstance().broadcast(uiEvent);
            // The old socket is disconnected before initWebSocket replaces it with one carrying
            // the current cookies.
            provider.disconnect();
            provider.initWebSocket(cookies);
            provider.connect();
        }
    }

    /**
     * After this, retries stay off until setCanReconnect(true) is called.
     */
    public static void closeImConnection() {
        // Clear the flag first so isDoRetryConn is false and no retry follows this disconnect.
        setCanReconnect(false);
        Log.i("snap_im", "ImHelper.closeImConnection()");
        ImProvider provider = ImProvider.getInstance();
        provider.disconnect();
    }

    /**
     * 设置标识是否登录过IM
     *
     * @param isLoginKey
     */
    public static void setLoginKey(boolean isLoginKey) {
        // commit writes synchronously before returning. This LOGIN_KEY flag is separate from the
        // im_is_login flag that isImLogined reads.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("LOGIN_KEY", isLoginKey);
        editor.commit();
    }


    public static boolean isLoginKey() {
        // False when the key has never been written.
        return getPrefs().getBoolean("LOGIN_KEY", false);
    }

    /**
     * 判断IM是否登录的标识
     */
    public static boolean isImLogined() {
        // Read by connectToIm and isDoRetryConn; because it defaults to false, no connection is
        // tried until setImLogined(true).
        return getPrefs().getBoolean("im_is_login", false);
    }

    /**
     * MODE_MULTI_PROCESS makes the preferences reload when another process changes the file.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // The instance is cached after the first call.
            prefs = SnapApplication.getInstance().getSharedPreferences("snap_im_config", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    /**
     * 获取当前尝试连接IM的次数
     */
    public static int getTryCount() {
        // Defaults to 5 when nothing is stored, the same value that connectToIm and reconnectIm
        // restore.
        return getPrefs().getInt("im_current_try_count", 5);
    }

    public static void setTryCount(int count) {
        // Kept in preferences, so the remaining count survives a restart.
        getPrefs().edit().putInt("im_current_try_count", count).commit();
    }

    public static boolean isWebSocketConnecting() {
        // Not persisted, so it starts false in each process.
        return webSocketConnecting;
    }

    public static void setWebSocketConnecting(boolean value) {
        webSocketConnecting = value;
    }


    /**
     * 设置IM是否登录的标识
     */
    public static void setImLogined(boolean isLogin) {
        SnapApplication.getInstance();
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("im_is_login", isLogin);
        editor.commit();

        // Logging out also disconnects the provider and calls ImProvider.resetInstance. Logging in
        // only writes the flag and does not connect.
        if (!isLogin) {
            if (ImProvider.getInstance() != null) {
                ImProvider.getInstance().disconnect();
                ImProvider.resetInstance();
            }
        }
    }

    /**
     * 是否可以重连
     */
    public static boolean isDoRetryConn() {
        // Example: logged in, socket not open, no connect in progress, network up and
        // im_can_re_conn true gives true. Any failed check, or a flag never written, gives false.
        // It calls isConnected, which does not reconnect, so checking never starts a connection.
        SharedPreferences prefs = getPrefs();
        boolean canReConn = prefs.getBoolean("im_can_re_conn", false);
        boolean willReConn = false;
        if (!isConnected() && !isWebSocketConnecting() && isImLogined()) {
            // Only this case is logged as an error; the other failed checks just return false.
            if (!NetworkUtils.isNetworkAvailable()) {
                Log.e("snap_im", "isDoRetryConn()=false for network unAvailable");
            } else {
                willReConn = canReConn;
            }
        }
        Log.i("snap_im", "isDoRetryConn:" + willReConn);
        return willReConn;
    }

    /**
     * 设置是否可以重连
     *
     * @param canReconnect
     */
    public static void setCanReconnect(boolean canReconnect) {
        // Clearing it makes isDoRetryConn false. Nothing in this class sets it true, so a caller
        // must do that before retries can happen.
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("im_can_re_conn", canReconnect);
        prefEditor.commit();
    }
}
