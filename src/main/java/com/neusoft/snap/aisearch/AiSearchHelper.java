/*
 * Backs the AI search screens with server checks and screen launching. Two permission checks ask a
 * visibility endpoint about a user or an app and report a boolean to an AiSearchCallback. Answers
 * arrive through JsonResponseHandler callbacks, so the caller learns the result later, not on
 * return. A launcher maps a target type string to the screen it opens. Any type that matches no
 * known keyword is treated as a URL and opened in an H5 page, but only after a token is fetched
 * and appended.
 */
package com.neusoft.snap.aisearch;

import android.content.Context;
import android.content.Intent;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.TokenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aisearch的一些访问接口的helper
 */
public class AiSearchHelper {

    public static RequestHandle request;

    /**
     * Asks the server whether the given user is visible to the current user. A response whose code
     * is non-zero or missing reports false, since the code defaults to -1. A failed request goes
     * to onFailure instead of onResult.
     */
    public static void checkContactPermission(String userId, final AiSearchCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        RequestHelper.getHandle(ImUrls.getUserVisibleStateUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (JsonUtils.getInt(response, "code", -1) != 0) {
                    callback.onResult(false);
                    return;
                }
                boolean visible = false;
                try {
                    // A missing or non-boolean "result" throws here; the exception is swallowed,
                    // so the callback still gets false.
                    visible = response.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(visible);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure();
            }
        });
    }

    /**
     * Same flow as checkContactPermission, but it sends an app id to a different endpoint.
     */
    public static void checkAppPermission(String appId, final AiSearchCallback callback) {
        RequestParams params = new RequestParams();
        params.put("appId", appId);
        RequestHelper.getHandle(ImUrls.getVisibleStateUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (JsonUtils.getInt(response, "code", -1) != 0) {
                    callback.onResult(false);
                    return;
                }
                boolean visible = false;
                try {
                    // Unlike the contact check, the app flag is read from "data". A missing or
                    // non-boolean value again ends in false.
                    visible = response.getBoolean("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(visible);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure();
            }
        });
    }

    /**
     * 根据需要打开相应的活动
     *
     * @param type    打开的活动的类型
     */
    public static void openAiTarget(final Context context, final String type) {
        // Every branch compares with type.equals, so matching is exact and case-sensitive, and a
        // null type throws at the first comparison.
        Intent intent = new Intent();
        if (type.equals("shequ")) {
            intent.setClass(context, CommunityActivity.class);
            context.startActivity(intent);
        } else if (type.equals("pan")) {
            //打开在线网盘(我的网盘)
            intent.putExtra(PanManager.currentPathIdKey, "0");
            // Opens the disk browser at path id "0", titled with the my-online-disk string.
            intent.putExtra(PanManager.currentPathNameKey, context.getString(R.string.my_online_disk));
            intent.setClass(context, OnlineDiskActivity.class);
            context.startActivity(intent);
        } else if (type.equals("audio-conference")) {
            // 打开语音会议
            intent.putExtra("type", "voice");
            // Voice and video conferences share one activity, told apart only by the "type" extra.
            intent.setClass(context, TeleconfrenceActivity.class);
            context.startActivity(intent);
        } else if (type.equals("video-conference")) {
            // 打开视频会议
            intent.putExtra("type", "video");
            intent.setClass(context, TeleconfrenceActivity.class);
            context.startActivity(intent);
        } else if (type.equals("creategroup")) {
            // 打开新建群聊
            ContactHelper.openCreateGroup(context, null, null);
        } else if (type.equals("feedback")) {
            // 打开意见箱
            intent.setClass(context, FeedbackActivity.class);
            context.startActivity(intent);
        } else {
            // Fallback: type is taken as a URL. Any URL containing that address only shows the
            // still-developing toast and opens nothing.
            if (type.contains("http://www.hao123.com")) {
                ToastUtils.showToastOnUiThread(context, StringResources.getString(R.string.developing));
                return;
            }
            // The token arrives asynchronously. If fetching it fails, nothing opens and no message
            // is shown.
            TokenUtils.getToken(new TokenUtils.TokenCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onGetTokenSuccess(String token) {
                    String tempUrl = type + "&urlToken=" + token;
                    H5AppActivity.gotoActivity(context, tempUrl, "", true);
                }

                @Override
                public void onGetTokenFailed(String errorMsg) {
                }
            });
        }
    }

    /**
     * Result channel for both permission checks. onResult carries the visibility flag, which is
     * also false for a non-zero code. onFailure means the request itself failed.
     */
    public interface AiSearchCallback {
        void onResult(boolean result);

        void onFailure();
    }
}
