/*
 * Implements the detail contract over HTTP. Each method first checks connectivity, then builds its
 * request parameters, then forwards the network library's start, success, failure and finish
 * events to the caller's callback. The detail call uses RequestHelper.getHandle on the meeting
 * discussion detail URL and parses the nested "discussion" object. The confirm call uses
 * postWithTenantParam and reports success with no data. A server reply counts as success only when
 * its "code" reads as 0.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 党课详情model
 */

public class PartyLectureDetailModelImpl implements PartyLectureDetailModel {

    /**
     * 获取党课详情
     */
    @Override
    public RequestHandle getDetail(String discussionId, final DetailCallback callback) {
        // Without a network no request is made. Only onError fires, with neither onStart nor
        // onFinish, and null is returned, so callers must accept a null handle.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("discussionId", discussionId);

        return RequestHelper.getHandle(ImUrls.getMeetingDiscussionDetailUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The -1 is the fallback passed to JsonUtils.getInt, and any code other than 0
                // takes the error branch. For example, {"code":1,"msg":"x"} reaches onError with
                // "x".
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    try {
                        // If parsing throws or yields null, onError is called with a generic
                        // message; onFinish follows.
                        PartyLectureDetailInfo info = JsonUtils.fromJson(response.getJSONObject("discussion").toString(), PartyLectureDetailInfo.class);
                        if (info != null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onError(StringResources.getString(R.string.request_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                } else {
                    // The server's own "msg" text is passed through unchanged as the error
                    // message.
                    String errorMsg = JsonUtils.getString(response, "msg");
                    callback.onError(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // Transport failures report a generic request-error string; neither the throwable
                // nor the content is passed on.
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }

    /**
     * 一键提交
     */
    @Override
    public RequestHandle confirmCourse(String courseId, final DetailCallback callback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("courseId", courseId);

        // Confirmation posts through postWithTenantParam with courseId as the only parameter set
        // here.
        return RequestHelper.postWithTenantParam(ImUrls.getEndAffairUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    // No payload is parsed on success, so onSuccess receives null and callers must
                    // not rely on its argument.
                    callback.onSuccess(null);
                } else {
                    String errorMsg = JsonUtils.getString(response, "msg");
                    callback.onError(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
