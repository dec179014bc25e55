/*
 * Runs the IM session lifecycle. login does a two-step HTTP exchange on a background thread: it
 * fetches a login code, then posts the credentials. It stores tenant and micro-service settings
 * from the result, then opens the IM socket through connectIm, and the outcome reaches the caller
 * through UIEventManager only after the socket listener fires. requestLogout posts to the logout
 * URL and, whatever the reply, runs clearLocalData, which wipes local state and exits the app.
 * loginStartTime and totalGap are shared by login, logTiming and onLoginSuccess to log how long
 * each step takes.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.androidlib.crypto.PasswordEncryptor;
import com.neusoft.libuicustom.utils.MetaDataUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactDao;
import com.neusoft.snap.db.dao.GroupDao;
import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.utils.badge.BadgeManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImLoginManager {

	/**
	 * Created lazily by getInstance; every caller shares this one instance and its timing fields.
	 */
	private static ImLoginManager instance;
	/**
	 * Timestamp of the previous timing checkpoint; login resets it and each logTiming call moves
	 * it forward.
	 */
	private long loginStartTime;
	/**
	 * Running sum of gaps since login started, zeroed by login. Example: login at t=1000, main
	 * login done at 1300, socket success at 1800 gives gaps 300 and 500 and a sum of 800.
	 */
	private long totalGap;
	private long currentTime;

	public static ImLoginManager getInstance() {
		if (instance == null)
			instance = new ImLoginManager();
		return instance;
	}

	private ImLoginManager() {
	}

	/**
	 * Returns at once; the work runs on a new thread. The result arrives through callback via
	 * UIEventManager: either an error with code -1, or, once the IM socket answers, a success
	 * carrying the loginInfo map.
	 */
	public void login(final String username, final String password, final String tenantId,
			final String downloadType, final String downUrl,
			final ImCallback callback) {

		loginStartTime = System.currentTimeMillis();
		// Timing restarts here so the logged gaps measure only this attempt.
		totalGap = 0l;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("username", username);
				params.put("password", password);
				params.put("tenantId", tenantId);
				String deviceId = SnapUtils.getUniqueDeviceId(SnapApplication.appContext);

				params.put("devId", deviceId);

				// loginInfo carries the username, the plain password and later the server response
				// into connectIm and onLoginSuccess, which reads "password" and "response" back
				// out of it.
				Map<String, Object> loginInfo = new HashMap<String, Object>();
				loginInfo.put("username", username);
				loginInfo.put("password", password);

				// Cancels pending requests on the shared client before the synchronous fetches
				// below.
				RequestHelper.getHttpClient().cancelAllRequests();
				try {
					RequestParams param = new RequestParams();
					param.put("tenantId", tenantId);

					// This request is synchronous, which is why the whole flow runs off the
					// calling thread.
					String message = RequestHelper.getHttpClient().fetch(ImUrls.getLoginCodeUrl(), param);
					JSONObject object = new JSONObject(message);
					// When the code is 0, the server key is added and the password param set
					// earlier is replaced by its encrypted form; on any other code the original
					// password is sent as it is.
					if(object.getInt("code") == 0){
						String key = JsonUtils.getString(object, "key");
						String encryptedPassword = PasswordEncryptor.encrypt(JsonUtils.getString(object, ""), password);
						params.put("key", key);
						params.put("password", encryptedPassword);
					}
					String s = RequestHelper.getHttpClient().fetch(ImUrls.getLoginUrl(), params);
					JSONObject response = new JSONObject(s);
					int code = response.getInt("code");

					loginInfo.put("response", response);

					// Code 0 means success; any other code sends the server's msg as the error
					// text with code -1.
					if (code == 0) {
						logTiming("snap_main_login");
						JSONObject result;
						// getJSONObject and getString throw JSONException on a missing key instead
						// of returning null, so a missing field lands in the catch below and fails
						// the whole login.
						if ((result=response.getJSONObject("result")) != null && result.getString("tenantVersion") != null && result.getJSONObject("microSnsAndInfo") != null) {

							UserPreferences.getInstance().setSassTenantType(result.getString("tenantVersion"));
							saveMicroInfo(result.getJSONObject("microSnsAndInfo"));

							// role is optional and is stored only when present.
							if (result.has("role")){
								UserPreferences.getInstance().setPartyMemberRole(result.getString("role"));
							}
						}

						// The success callback waits until the socket answers; see connectIm.
						connectIm(callback, loginInfo);
					} else {
						UIEventManager.getInstance().sendErrorCallBack(
								callback, -1, response.getString("msg"));
					}
				} catch (Exception e) {
					// Any network, JSON or encryption failure becomes a generic login_failed error
					// with code -1.
					e.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback,
							-1, StringResources.getString(R.string.login_failed));
				}
			}
		});
		thread.start();
	}

	/**
	 * Copies the micro-service flags and keys into UserPreferences. A missing key throws at that
	 * step, so the fields before it stay written, the later ones are skipped, and the exception is
	 * only printed.
	 */
	private void saveMicroInfo(JSONObject jsonObject){
		if (jsonObject == null){
			return;
		}
		try {
			UserPreferences.getInstance().setMicroInfoStatus(jsonObject.getString("microInfoEnableStatus"));
			UserPreferences.getInstance().setMicroInfoId(jsonObject.getString("microInfoId"));
			UserPreferences.getInstance().setMicroInfoKey(jsonObject.getString("microInfoKey"));
			UserPreferences.getInstance().setMicroSnsStatus(jsonObject.getString("microSnsEnableStatus"));
			UserPreferences.getInstance().setPlainValue(jsonObject.getString(""));
			UserPreferences.getInstance().setMicroSnsKey(jsonObject.getString("microSnsKey"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a session-continue GET only when the network is up; both handlers just call the base
	 * class, so the reply is not used here.
	 */
	public void refreshSession() {
		if (NetworkUtils.isNetworkAvailable() == false)
			return;

        ImHelper
			.getHttpClient()
			.getRaw(ImUrls.getWebImRoot()
							+ "mobile/session/continue",
					new JsonResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}

					});
	}

	/**
	 * Logs the time since the previous checkpoint and the running total, then moves the checkpoint
	 * to now.
	 */
	private void logTiming(String msg) {
		currentTime = System.currentTimeMillis();
		long gap = currentTime - loginStartTime;
		totalGap += gap;
		loginStartTime = currentTime;
		Log.d("snap_im_time", "[" + msg + "]: gap=" + gap + ",sum=" + totalGap);
	}

	/**
	 * Posts the push device id with the platform name, maker and the app key read from manifest
	 * meta-data. The fetch is synchronous, so callers must not be on the main thread; an
	 * IOException is only printed.
	 */
	public static void uploadDeviceId(final String deviceId,String maker) {

        final String appKey = MetaDataUtils.getMetaValue(SnapApplication.appContext, "CLOUDPUSH_APPKEY");

		RequestParams params = new RequestParams();
		Log.i("snap_im", "upload_device_id:" + deviceId);
		params.put("deviceId", deviceId);
		params.put("deviceType", SnapUtils.getPlatformName());
		params.put("maker", maker);
		params.put("appKey", appKey);

		String url = ImUrls.getWebImRoot() + "device/id/save";

		try {
			String s = ImHelper.getHttpClient().fetch(url, params);
			Log.i("snap_im", "upload_device_id:" + s);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * IM连接成功后保存登录信息并通知调用方。
	 */
	private void onLoginSuccess(ImCallback callback, Object object) {

		// Reads the map built in login. A missing "response" or "password" entry throws and is
		// caught, but the success callback below still fires.
		try {

			Map<String, Object> dataMap = (Map<String, Object>) object;

			JSONObject response = (JSONObject) dataMap.get("response");
			UserProfileManager.getInstance().saveCurrentUser(
					response.getJSONObject("result").toString());
			UserProfileManager.getInstance().setAutoLogin(true);
			UserProfileManager.getInstance().setLastPassword(
					dataMap.get("password").toString());

			final String devId = JsonUtils.getString(response, "devId");
			String currentDevId = SnapUtils.getUniqueDeviceId(SnapApplication.appContext);

            // notSame is true only when the server returned a non-blank devId that differs from
            // this device's id and a user id is stored; then local messages are cleared on a
            // background thread.
            boolean notSame = !CommonUtils.isBlank(devId)
                    && !CommonUtils.isEqual(devId, currentDevId)
                    && CommonUtils.isNotBlank(UserProfileManager.getInstance()
                    .getUserId());

			if (notSame) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						SnapDBManager.getInstance(SnapApplication.appContext)
								.clearMessages();
					}
				}).start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 通知调用方登录成功。
		UIEventManager.getInstance().sendSuccessCallBack(callback, object);
		logTiming("imSocket_Success");
	}

	/**
	 * 登录请求成功后连接IM，并监听连接状态。
	 */
	private void connectIm(final ImCallback callback, final Object object) {

		// The flags are set before connecting. Reconnect is turned off so a failed first
		// connection reports failure instead of retrying, and the login key is marked set.
		ImHelper.setCanReconnect(false);
		ImHelper.setImLogined(true);
		ImHelper.setWebSocketConnecting(false);
		ImHelper.setLoginKey(true);

		// 监听连接状态。
		ImStatusListener connectionListener = new ImStatusListener() {

			@Override
			public void onMessage(final String msg) {
				// Each handler removes the listener on the first event that reaches it, so later
				// connection events do not call back into this login.
				ImProvider.getInstance().removeConnectionListener(this);
				onLoginSuccess(callback, object);
                // Push registration is chosen by device manufacturer once the socket is up.
                if (CommonUtils.isEqual(Build.MANUFACTURER, "HUAWEI")) {
                    PushManager.requestToken(SnapApplication.appContext);
                } else {
                    MiPushClient.registerPush(SnapApplication.appContext,
                            MetaDataUtils.getMetaValue(SnapApplication.appContext, ""),
                            MetaDataUtils.getMetaValue(SnapApplication.appContext, ""));
                }
			}

			@Override
			public void onStatusChanged(int code, String text, boolean connected) {
				ImProvider.getInstance().removeConnectionListener(this);
				UIEventManager.getInstance().sendErrorCallBack(callback, -1,
						StringResources.getString(R.string.login_failed));
			}

			/**
			 * 当连接失败返回错误信息
			 */
			@Override
			public void onError(Exception e) {
				ImProvider.getInstance().removeConnectionListener(this);
				UIEventManager.getInstance().sendErrorCallBack(callback, -1,
						StringResources.getString(R.string.login_failed));
			}
		};

		// 添加连接状态变更的监听者
		ImProvider.getInstance().addConnectionListener(connectionListener);

		// 发起连接。
		ImHelper.connectIm(false);
	}

	/**
	 * Clears every WebView cookie; the sync manager instance is created first so that
	 * CookieManager can be used.
	 */
	public void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Logout always ends in clearLocalData: on success, on a non-zero code, on malformed JSON and
	 * on request failure. Only a "0" code also clears the login key.
	 */
	public void requestLogout(final Context context) {

		JsonResponseHandler handler = new JsonResponseHandler() {

			boolean finished = false;

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				try {

					if ("0".equals(response.getString("code"))) {

						finished = true;
						ImHelper.setLoginKey(false);
						clearLocalData(context);

					} else {

						finished = true;
						clearLocalData(context);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					finished = true;
					clearLocalData(context);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {

				finished = true;
				clearLocalData(context);
			}
		};

		RequestHelper.postWithTenantParam(ImUrls.getLogoutUrl(), null, handler);
	}

	/**
	 * Runs in this order: config flags and the badge count, disconnect, contact and group tables,
	 * cookies, database release, lock and token preferences, unread counts, and finally exitApp.
	 */
	private void clearLocalData(final Context context) {

		SharedPreferences preferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		// The config flags group, first and dept are reset to true.
		editor.putBoolean("group", true);
		editor.putBoolean("first", true);
		editor.putBoolean("dept", true);
		editor.commit();
        BadgeManager.applyBadgeSafely(SnapApplication.appContext,null,0);
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            MiPushClient.clearNotification(context);
        }
		// 断开连接
		getInstance().disconnect();

		// 登出时，清空联系人和组信息
		new ContactDao(context).clearAll();
		new GroupDao(context).clearAll();
		clearCookies(context);

		// 释放数据库
		SnapDBManager.getInstance(SnapApplication.appContext).release();
		ContactHelper.logoutToLogin(context);
		FingerPrintUtil.setFingerPrintEnabled(false);
		FingerPrintUtil.setScreenLockSet(false);
		FingerPrintUtil.setFirstSetScreenLock(true);
		UserPreferences.getInstance().setEncryptedValue(null);
        UserPreferences.getInstance().setOhwyaaTokenLastTime(0L);
        UserPreferences.getInstance().setTenantToken(null);
        UserPreferences.getInstance().setTenantTokenLastTime(0L);
        UserPreferences.getInstance().setRedCirclePoint(0);
		ContactHelper.clearUnreadCounts();
		AppActivityManager.getInstance().exitApp(context, true);
	}

	/**
	 * 断开IM连接，清除订阅。
	 */
	public void disconnect() {
		// Cancels pending HTTP requests, closes the socket, marks IM as logged out and drops all
		// subscriptions.
		RequestHelper.cancelAll();
		ImHelper.closeConnection();
		ImHelper.setImLogined(false);
		ImProvider.getInstance().clearSubscriptions();
	}

	/**
	 * 关闭连接，清除订阅信息。
	 */
	public void resetConnection() {
		// Unlike disconnect, this leaves the logged-in flag and pending requests alone and turns
		// reconnect off.
		ImHelper.closeConnection();
		ImHelper.setCanReconnect(false);
		ImProvider.getInstance().clearSubscriptions();
	}

}
