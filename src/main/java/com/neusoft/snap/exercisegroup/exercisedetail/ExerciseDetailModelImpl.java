/*
 * Runs the exercise detail calls over HTTP and reports results through
 * ExerciseDetailModel.Callback. Each method first checks connectivity; when offline it reports a
 * network error and returns null instead of a request handle. Otherwise it builds the request
 * parameters and gives RequestHelper.getHandle a JsonResponseHandler. That handler forwards start
 * and finish to the callback and treats a response whose "code" is 0 as success. Any other code
 * sends the server's "msg" to onError, and a transport failure becomes the generic request error.
 * fetchDetail parses the "activity" object into ExerciseDetailBodyInfo, while finishExercise only
 * reports whether the call succeeded.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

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

/**
 * 集团操演详情的模型层实现
 */
public class ExerciseDetailModelImpl implements ExerciseDetailModel {

    @Override
    public RequestHandle fetchDetail(String activityId, final Callback callback) {

        // When offline, onError is called synchronously with no onStart before it, and the caller
        // gets null back, so any field that stores the handle must allow null.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("activityId", activityId);

        return RequestHelper.getHandle(ImUrls.getActivityDetailUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing or non-integer code defaults to -1, so only an explicit code of 0
                // counts as success; for example, {"code":1,"msg":"x"} reaches onError with "x".
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    //成功
                    try {
                        // Only the nested "activity" object is turned back into a string and
                        // mapped onto the bean, so outer fields such as code are not part of the
                        // result.
                        ExerciseDetailBodyInfo info = JsonUtils.fromJson(response.getJSONObject("activity").toString(), ExerciseDetailBodyInfo.class);
                        // If the mapping yields null, no result callback is made here, so the
                        // listener gets neither onDetailLoaded nor onError for this response.
                        if (info != null) {
                            callback.onDetailLoaded(info);
                        }
                    } catch (JSONException e) {
                        // A missing or non-object "activity" field ends up here; the exception is
                        // only printed and the callback gets no result call.
                        e.printStackTrace();
                    }
                } else {
                    //失败
                    String msg = JsonUtils.getString(response, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The HTTP error and the response body are dropped, and the user sees only the
                // generic request error string.
                callback.onError(StringResources.getString(R.string.request_error));
            }

        });

    }


    @Override
    public RequestHandle finishExercise(String activityId, String teamId, final Callback callback) {

        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        // Unlike fetchDetail, ending the exercise sends teamId along with activityId.
        params.put("teamId", teamId);

        return RequestHelper.getHandle(ImUrls.getEndActivityUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Success carries no body. It is signalled by onDetailLoaded(null), which the
                // presenter treats as the exercise being finished.
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    //成功
                    callback.onDetailLoaded(null);
                } else {
                    //失败
                    String msg = JsonUtils.getString(response, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onError(StringResources.getString(R.string.request_error));
            }

        });

    }
}
