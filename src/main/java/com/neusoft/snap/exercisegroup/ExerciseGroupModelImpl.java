/*
 * Implements ExerciseGroupModel by posting form parameters to ImUrls endpoints through
 * RequestHelper.postWithTenantParam and turning the JSON reply into callback calls. Both methods
 * check connectivity only after building the parameters; when offline they report a network error
 * through the callback and return null instead of a handle. A reply whose code is "0" counts as
 * success. Any other code passes the server's msg field to the failure callback, and transport
 * failures are reported with a local string instead of server text.
 */
package com.neusoft.snap.exercisegroup;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.exercisegroup.create.ExercoseGroupInfo;
import com.neusoft.snap.onlinedisk.util.NetworkStorage;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONObject;

/**
 * describe about 组队数据逻辑
 */
public class ExerciseGroupModelImpl implements ExerciseGroupModel {

    //发起活动
    @Override
    public RequestHandle publishActivity(String teamId, String time, String place, String theme, String process,
                                                final PublishActivityCallback callback) {
        // Resolved before the request starts so that the anonymous handler can use it as the
        // transport-failure message.
        final String failedMsg =  StringResources.getString(R.string.exercise_publish_failed);

        RequestParams params = new RequestParams();
        // The arguments are matched by position: the interface's beginTime, activityPlace,
        // activityName and activityIntro arrive here as time, place, theme and process and are
        // sent under those keys.
        params.put("teamId", teamId);
        params.put("time", time);
        params.put("theme", theme);
        params.put("place", place);
        params.put("process", process);

        // When offline, the failure callback runs synchronously and the method returns null, so
        // callers must handle a null RequestHandle.
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onPublishFailure( StringResources.getString(R.string.network_error));
            return null;
        }

        return  RequestHelper.postWithTenantParam(ImUrls.getCreateActivityUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Only a code string equal to "0" counts as success, and then the activityId field
                // is handed to the callback as the result.
                if (TextUtils.equals("0", JsonUtils.getString(response, "code"))) {
                    String body = JsonUtils.getString(response, "activityId");
                    callback.onPublishSuccess(body);
                } else {
                    String errorMsg = JsonUtils.getString(response, "msg");
                    callback.onPublishFailure(errorMsg);
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                // Network or HTTP failures ignore the text s and report the preset publish-failed
                // message.
                callback.onPublishFailure(failedMsg);
            }
        });
    }

    //创建对组
    @Override
    public RequestHandle createGroup(String teamName, String teamIntro, String members,
                                                final CreateGroupCallback callback) {
        RequestParams params = new RequestParams();
        params.put("name", teamName);
        // members is sent as one string under ids, so the caller must join the member ids before
        // calling.
        params.put("ids", members);
        params.put("introduce", teamIntro);

        if (!NetworkStorage.isNetworkConnected()) {
            callback.onCreateFailure( StringResources.getString(R.string.network_error));
            return null;
        }
        return  RequestHelper.postWithTenantParam(ImUrls.getCreatePartyGroupUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (TextUtils.equals("0", JsonUtils.getString(response, "code"))) {
                    // The data field holds JSON text, which is parsed a second time into
                    // ExercoseGroupInfo.
                    String body = JsonUtils.getString(response, "data");
                    ExercoseGroupInfo info = JsonUtils.fromJson(body, ExercoseGroupInfo.class);
                    // If that parse yields null, the call is reported as a failure with an empty
                    // message even though code was "0".
                    if(info != null){
                        callback.onCreateSuccess(info);
                    }else{
                        callback.onCreateFailure("");
                    }
                } else {
                    String errorMsg = JsonUtils.getString(response, "msg"); 
                    callback.onCreateFailure(errorMsg);
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                // Transport failures report an empty message here, whereas publishActivity uses
                // its preset text.
                callback.onCreateFailure("");
            }
        });
    }
}
