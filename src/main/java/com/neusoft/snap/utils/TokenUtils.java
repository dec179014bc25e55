/*
 * Obtains access tokens from the server and caches them in UserPreferences: an app token and a
 * tenant token, each with its own save time. getToken and getTenantToken check the saved time and
 * the stored value, then either use the cached token or fall back to a network request.
 * requestSignedToken always asks the server and stores nothing. Results reach a TokenCallback,
 * either as the token or as a shared failure message. Only the latest requestNetToken call is
 * tracked, which is the one cancelPendingRequest can cancel.
 */
package com.neusoft.snap.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * token获取工具类
 */

public class TokenUtils {

    /**
     * Holds the handle of the latest requestNetToken call so cancelPendingRequest can cancel it.
     * Both of that call's callbacks clear it while it still holds that call's handle. The other request methods never set it.
     */
    public static RequestHandle tokenRequest;

    /**
     * Read once when the class loads. Every failure report uses it except the offline case, which
     * sends the network error string.
     */
    private static final String tokenFailedMessage = StringResources.getString(R.string.token_get_token_failed);

    /**
     * 请求应用token
     */
    public static void requestSignedToken(final TokenCallback callback) {
        RequestParams params = new RequestParams();
        String userId;
        String userName;
        String sign;
        try {
            // Any exception while reading the current user or building the sign is reported as
            // failure, and the request is not sent.
            userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
            userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
            // The sign is built from the user id, the micro info id and its key, joined with no
            // separator.
            sign = FileSizeUtils.generateSign(userId + UserPreferences.getInstance().getMicroInfoId() + UserPreferences.getInstance().getMicroInfoKey());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onGetTokenFailed(tokenFailedMessage);
            return;
        }

        try {
            // The user name is URL-encoded as UTF-8 before it goes into the parameters.
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onGetTokenFailed(tokenFailedMessage);
        }

        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", UserPreferences.getInstance().getMicroInfoId());
        params.put("sign", sign);
        params.put("thirdHeaderUrl", ImUrls.getSmallAvatarUrl(userId));

        // Sent as a GET with the parameters. The returned token goes only to the callback and is
        // not saved.
        RequestHelper.getRawWithParams(ImUrls.getAppTokenUrl(), params, new JsonResponseHandler() {
            @Override
            @SuppressLint ({"SetJavaScriptEnabled", "NewApi"})
            public void onSuccess(int arg0, JSONObject jsonObject) {
                try {
                    // A code of 0 carries the token. Any other code, or a missing field that makes
                    // getInt or getString throw, is reported as failure.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String token = jsonObject.getString("token");
                        if (callback != null)
                            callback.onGetTokenSuccess(token);
                    } else {
                        if (callback != null)
                            callback.onGetTokenFailed(tokenFailedMessage);
                    }
                } catch (Exception e) {
                    if (callback != null)
                        callback.onGetTokenFailed(tokenFailedMessage);
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                if (callback != null)
                    callback.onGetTokenFailed(tokenFailedMessage);
            }
        });
    }

    /**
     * 判断本地保存token是否过期，是否重新获取token
     *
     * @return 是否过期
     */
    public static boolean isLocalTokenExpired() {
        long tokenLastSaveTime = UserPreferences.getInstance().getOhwyaaTokenLastTime();
        long currentTime = System.currentTimeMillis();
        // A saved time equal to or earlier than now counts as expired. Only a saved time later
        // than now lets the stored token be used.
        if (tokenLastSaveTime <= currentTime) {
            // token已经过期
            return true;
        } else {
            // token未过期
            return false;
        }
    }

    /**
     * 获取token在本地或者在服务器端
     *
     * @param callback callback
     */
    public static void getToken(TokenCallback callback) {
        // With an expired token and no network, the method fails at once with the network error
        // message and sends no request.
        if (isLocalTokenExpired()) {
            // 本地token过期,从服务器端获取token
            if (NetworkUtils.isConnected()) {
                Log.d("TokenUtils", "get net token");
                requestNetToken(callback);
            } else {
                callback.onGetTokenFailed(SnapApplication.appContext.getString(R.string.network_error));
            }
        } else {
            // 本地token没有过期,尝试从本地获取token
            String token = UserPreferences.getInstance().getEncryptedValue();
            // A valid time with an empty stored token, e.g. after the value was cleared, still
            // goes to the network.
            if (TextUtils.isEmpty(token)) {
                // 本地token没保存或者被清空,重新获取token
                requestNetToken(callback);
                Log.d("TokenUtils", "get local token failed");
            } else {
                // 本地token保存正常,使用本地token
                Log.d("TokenUtils", "get local token success");
                // The cached path calls onGetTokenSuccess directly, and onStart is not called.
                callback.onGetTokenSuccess(token);
            }
        }
    }


    /**
     * 请求应用token并保存到本地
     *
     * @param callback callback
     */
    public static void requestNetToken(final TokenCallback callback) {
        RequestParams params = new RequestParams();
        // This request also sends the private key and the email besides the signed fields, as a
        // POST with the tenant parameter.
        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        String sign = FileSizeUtils.generateSign(userId + UserPreferences.getInstance().getMicroInfoId() + UserPreferences.getInstance().getMicroInfoKey());
        String email = UserProfileManager.getInstance().getCurrentUser().getEmail();

        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", UserPreferences.getInstance().getMicroInfoId());
        params.put("privateKey", UserPreferences.getInstance().getMicroInfoKey());
        params.put("sign", sign);
        params.put("email", email);

        tokenRequest = null;
        // The handler is created before the handle exists. The one-element array lets its
        // callbacks read their own handle once it has been assigned.
        final RequestHandle[] ownHandle = new RequestHandle[1];
        tokenRequest = ownHandle[0] = RequestHelper.postWithTenantParam(ImUrls.getAppTokenUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int arg0, JSONObject jsonObject) {
                try {
                    // The shared field is cleared only if it still holds this call's handle, so a
                    // late answer to an older request does not drop a newer request's handle.
                    if (tokenRequest == ownHandle[0])
                        tokenRequest = null;
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String token = jsonObject.getString("token");
                        // Save time and token are written only inside this branch, time first, so
                        // with a null callback nothing is stored.
                        if (callback != null) {
                            Log.d("TokenUtils", "get net token success");
                            /* 记录token获取时间并保存token */
                            UserPreferences.getInstance().setOhwyaaTokenLastTime(System.currentTimeMillis());
                            UserPreferences.getInstance().setEncryptedValue(token);
                            callback.onGetTokenSuccess(token);
                        }
                    } else {
                        callback.onGetTokenFailed(tokenFailedMessage);
                    }
                } catch (Exception e) {
                    if (callback != null)
                        callback.onGetTokenFailed(tokenFailedMessage);
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // Same ownership check as in onSuccess, made before the failure is reported.
                if (tokenRequest == ownHandle[0])
                    tokenRequest = null;
                if (callback != null)
                    callback.onGetTokenFailed(tokenFailedMessage);
            }
        });
    }

    /**
     * 请求基础平台token
     *
     * @param groupId    公共号Id
     * @param privateKey 公共号私钥
     * @param callback   callback
     */
    public static void requestTenantToken(String privateKey, String groupId, final TokenCallback callback) {
        RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        // Signed from the given group id and private key, not the stored micro info values. The
        // private key itself is not sent.
        String sign = FileSizeUtils.generateSign(userId + groupId + privateKey);

        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", groupId);
        params.put("sign", sign);
        params.put("thirdHeaderUrl", ImUrls.getSmallAvatarUrl(userId));

        RequestHelper.postWithTenantParam(ImUrls.getAppTokenUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int arg0, JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String token = jsonObject.getString("token");
                        // Saves under the tenant keys and leaves the app token and its time
                        // untouched.
                        if (callback != null) {
                            Log.d("TokenUtils", "get tenant token success");
                            /* 记录token获取时间并保存token */
                            UserPreferences.getInstance().setTenantTokenLastTime(System.currentTimeMillis());
                            UserPreferences.getInstance().setTenantToken(token);
                            callback.onGetTokenSuccess(token);
                        }
                    } else {
                        callback.onGetTokenFailed(tokenFailedMessage);
                    }
                } catch (Exception e) {
                    if (callback != null)
                        callback.onGetTokenFailed(tokenFailedMessage);
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                if (callback != null)
                    callback.onGetTokenFailed(tokenFailedMessage);
            }
        });
    }


    /**
     * cancel outstanding request
     */
    public static void cancelPendingRequest() {
        if (tokenRequest != null) {
            // Cancels only the latest requestNetToken call. Tenant and signed requests are not
            // tracked, so they cannot be cancelled here.
            tokenRequest.cancel(true);
            tokenRequest = null;
        }
    }

    /**
     * 获取基础平台token
     *
     * @param groupId    公共号Id
     * @param privateKey 公共号私钥
     * @param callback   callback
     */
    public static void getTenantToken(String privateKey, String groupId, TokenCallback callback) {
        // Same flow as getToken, but checked against the tenant token and its save time.
        if (isTenantTokenExpired()) {
            // 基础平台token过期,从服务器获取
            if (NetworkUtils.isConnected()) {
                Log.d("TokenUtils", "get net token");
                requestTenantToken(privateKey, groupId, callback);
            } else {
                callback.onGetTokenFailed(SnapApplication.appContext.getString(R.string.network_error));
            }
        } else {
            String token = UserPreferences.getInstance().getTenantToken();
            if (!TextUtils.isEmpty(token)) {
                // token没过期,从本地取
                Log.d("TokenUtils", "get local token success");
                callback.onGetTokenSuccess(token);
            } else {
                // 本地token被清空,从服务器获取
                requestTenantToken(privateKey, groupId, callback);
                Log.d("TokenUtils", "get local token failed");
            }
        }
    }

    public static boolean isTenantTokenExpired() {
        long localTokenLastTime = UserPreferences.getInstance().getTenantTokenLastTime();
        long currentTime = System.currentTimeMillis();
        // Same rule as isLocalTokenExpired: a time not later than now counts as expired.
        if (localTokenLastTime <= currentTime) {
            // token过期
            return true;
        } else {
            // token未过期
            return false;
        }
    }


    /**
     * onStart comes only from the request handlers of requestNetToken and requestTenantToken.
     * Cached results and requestSignedToken go straight to success or failure.
     */
    public interface TokenCallback {
        void onGetTokenSuccess(String token);

        void onGetTokenFailed(String errMsg);

        void onStart();
    }
}
