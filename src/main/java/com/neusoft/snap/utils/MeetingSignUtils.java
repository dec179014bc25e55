/*
 * Signs the user into a meeting from a scanned QR payload. handleSignPayload reads meetingType and
 * meetingId from the djpt_meetings_sign object. submitSign sends them through submitMeetingSign,
 * and the outcome is shown as a toast before SignCallback.onDone runs.
 */
package com.neusoft.snap.utils;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议签到操作工具类
 *
 */
public class MeetingSignUtils {

    /**
     * Called after the toast for a sign attempt's outcome has been shown.
     */
    public interface SignCallback {
        void onDone();
    }

    /**
     * Carries the server's answer; onFailure passes the message that should be shown to the user.
     */
    public interface SignRequestCallback {
        void onSuccess();
        void onFailure(String errMsg);
    }

    /**
     * 会议签到的参数提交
     * @param type
     * @param id
     */
    public static void submitMeetingSign(String type, String id, final SignRequestCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", id);

        RequestHelper.getRawWithParams(ImUrls.getSignMeetingUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                try {
                    // With a null callback the request is still sent, but its answer is ignored.
                    if (null == callback) {
                        return;
                    }

                    // Code 0 means the sign-in succeeded. Any other code passes the server's msg
                    // on. A missing code or msg field falls through to the generic failure text
                    // below.
                    if (response.getInt("code") == 0) {
                        callback.onSuccess();
                    } else {
                        String errmsg = response.getString("msg");
                        callback.onFailure(errmsg);
                    }
                } catch (JSONException e) {
                    callback.onFailure(StringResources.getString(R.string.meeting_sign_failed));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Network and HTTP errors get the generic sign-failed text instead of a server
                // message.
                if (null == callback) {
                    return;
                }

                callback.onFailure(StringResources.getString(R.string.meeting_sign_failed));
            }
        });
    }

    public static void handleSignPayload(String qrContent, SignCallback callback) {
        try {
            // Expects JSON such as {"djpt_meetings_sign":{"meetingType":"a","meetingId":"7"}};
            // content that is not JSON lands in the catch below.
            JSONObject json = new JSONObject(qrContent);
            if(json.has("djpt_meetings_sign")) {
                JSONObject optVal = json.getJSONObject("djpt_meetings_sign");
                String meetingType = null;
                String meetingId = null;
                if (optVal.has("meetingType")) {
                    meetingType = optVal.getString("meetingType");
                }
                if (optVal.has("meetingId")) {
                    meetingId = optVal.getString("meetingId");
                }

                // An empty or missing field fails locally, without contacting the server.
                if (TextUtils.isEmpty(meetingType) || TextUtils.isEmpty(meetingId)) {
                    // 没有meetingType、meetingId 数据，签到失败
                    ToastUtils.showToastRes(SnapApplication.appContext, R.string.meeting_sign_failed);
                    callback.onDone();
                } else {
                    // 签到操作，提交服务器
                    submitSign(meetingType, meetingId, callback);
                }
            }
        } catch (Exception | Error e) {
            // 签到失败
            ToastUtils.showToastRes(SnapApplication.appContext, R.string.meeting_sign_failed);
            callback.onDone();
        }

    }


    /**
     * 签到提交后台处理
     *
     * @param meetingType
     * @param meetingId
     * @param callback
     */
    private static void submitSign(String meetingType, String meetingId, SignCallback callback) {
        MeetingSignUtils.submitMeetingSign(meetingType, meetingId, new SignRequestCallback() {
            @Override
            public void onSuccess() {
                // 签到成功
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.meeting_sign_success);
                callback.onDone();
            }

            @Override
            public void onFailure(String errMsg) {
                // The failure text may come from the server, while the success path uses a fixed
                // string resource.
                ToastUtils.showToastOnUiThread(SnapApplication.appContext, errMsg);
                callback.onDone();
            }
        });
    }

}
