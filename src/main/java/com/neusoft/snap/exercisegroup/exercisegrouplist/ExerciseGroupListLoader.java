/*
 * Fetches the activity group list over HTTP and reports the outcome through the model's
 * LoadCallback. With no network it reports the error at once and returns null, so no onStart or
 * onFinish follows from this call; otherwise it returns the request handle the presenter may
 * cancel. A response counts as success only when code is 0 and the groups array parses into a
 * non-null list; every other case reaches the caller as an error message.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交流活动列表回话中的数据获取类
 */

public class ExerciseGroupListLoader implements ExerciseGroupListModel {

    @Override
    public RequestHandle loadGroups(final LoadCallback callback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }
        return RequestHelper.getHandle(ImUrls.getActivityGroupListUrl(), null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                // A missing code defaults to -1, so such a response is treated as an error.
                int code = JsonUtils.getInt(jsonObject, "code", -1);
                if (code == 0) {
                    JSONArray jsons = null;
                    try {
                        jsons = jsonObject.getJSONArray("groups");
                        List<ExerciseListItemInfo> groups = JsonUtils.fromJsonList(jsons.toString(), ExerciseListItemInfo.class);
                        if (groups != null) {
                            callback.onSuccess(groups);
                        } else {
                            callback.onError(StringResources.getString(R.string.request_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                } else {
                    // The server's msg text is passed on as the error the view shows.
                    String errorMsg = JsonUtils.getString(jsonObject, "msg");
                    callback.onError(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // Transport failures map to a generic request error; the library's message s is
                // not shown.
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
