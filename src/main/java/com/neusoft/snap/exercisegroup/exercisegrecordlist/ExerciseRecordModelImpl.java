/*
 * Fetches a team's exercise records over HTTP and reports through ExerciseRecordModel.Callback.
 * When offline it calls onError and returns null without sending a request. Otherwise it sends the
 * team id as "groupId" and maps the whole response onto ExerciseRecordResponseInfo.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONObject;

/**
 * 集团操演记录列表的模型层实现
 */
public class ExerciseRecordModelImpl implements ExerciseRecordModel {

    @Override
    public RequestHandle fetchRecords(String teamId, final Callback callback) {

        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("groupId", teamId);

        return RequestHelper.getHandle(ImUrls.getActivityRecordUrl(), params, new JsonResponseHandler() {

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

                // The whole response, including code, is mapped onto the bean, and success is then
                // judged by the mapped code string.
                ExerciseRecordResponseInfo entity = JsonUtils.fromJson(response.toString(), ExerciseRecordResponseInfo.class);

                // Success needs a non-null bean whose code is exactly the string "0"; a null code
                // or "00" goes to onError with the response's msg.
                if (entity != null && TextUtils.equals(entity.code, "0")) {
                    //成功
                    callback.onRecordsLoaded(entity);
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
