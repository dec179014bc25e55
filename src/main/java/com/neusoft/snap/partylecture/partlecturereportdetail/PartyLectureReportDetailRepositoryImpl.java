/*
 * Sends the report detail and comment requests with the app's HTTP helpers and maps each JSON
 * reply onto the Callback. A reply counts as success only when its "code" is 0; otherwise its
 * "msg" becomes the error text. Transport failures and a missing network map to fixed string
 * resources.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyLectureReportDetailRepositoryImpl implements PartyLectureReportDetailRepository {

    @Override
    public RequestHandle getReportDetail(String id, final Callback callback) {
        // Without a network only onError is called, with no onStart or onFinish, and null is
        // returned instead of a handle.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }
        RequestParams params = new RequestParams();
        // The report id is sent under the key "activityId".
        params.put("activityId", id);

        return RequestHelper.getHandle(com.neusoft.nmaf.im.api.ImUrls.getReportDetailUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // A missing code reads as -1 and so takes the error branch. Example:
                // {"code":0,"activity":{...}} is parsed into the body, while {"code":5,"msg":"x"}
                // calls onError("x").
                int code = JsonUtils.getInt(jsonObject, "code", -1);
                PartyLectureReportDetailBodyInfo info;
                if (code == 0) {
                    try {
                        // If "activity" is missing, the exception is printed and onError is
                        // called with the request-error string.
                        info = JsonUtils.fromJson(jsonObject.getJSONObject("activity").toString(),
                                PartyLectureReportDetailBodyInfo.class);

                        // A null parse result is reported the same way.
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
                    String message = JsonUtils.getString(jsonObject, "msg");
                    callback.onError(message);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures report the generic request error string rather than any
                // server message.
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }



    @Override
    public RequestHandle submitComment(String id, String comment, final Callback callback) {
        // Follows the same no-network path as getReportDetail: onError is called, then null is
        // returned.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }
        RequestParams params = new RequestParams();
        // Here the report id goes under "id" and the text under "comment", posted through
        // RequestHelper.postWithTenantParam.
        params.put("id", id);
        params.put("comment", comment);

        return RequestHelper.postWithTenantParam(ImUrls.getApproveReportUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                int code = JsonUtils.getInt(jsonObject, "code", -1);
                if (code == 0) {
                    // A successful comment reply carries no body, so onSuccess receives null.
                    callback.onSuccess(null);
                } else {
                    String message = JsonUtils.getString(jsonObject, "msg");
                    callback.onError(message);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
