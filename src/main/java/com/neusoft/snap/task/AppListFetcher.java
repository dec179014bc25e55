/*
 * Sends the given parameters to the user app-list endpoint and turns the JSON result array into
 * AppItem objects, reporting progress and outcome through the callback. With no network it reports
 * an error at once and returns null instead of a handle, without calling onStart or onFinish.
 */
package com.neusoft.snap.task;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListFetcher implements AppListRepository {
    @Override
    public RequestHandle fetchAppList(ConcurrentHashMap<String, String> params, final AppListCallback callback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        // Copies every map entry into the HTTP request parameters unchanged.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }

        return RequestHelper.getHandle(ImUrls.getMicroAppUserListUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Here a missing code defaults to 0, so a response without one is parsed as a
                // success.
                int code = JsonUtils.getInt(response, "code", 0);
                if (code != 0) {
                    callback.onError(StringResources.getString(R.string.request_error));
                } else {
                    try {
                        List<AppItem> list = new ArrayList<AppItem>();
                        JSONArray appList = response.getJSONArray("result");
                        int length = appList.length();
                        // Each element must have appId, name, introduction and ownState; one
                        // missing or mistyped field throws, and the whole list is dropped in
                        // favour of an error.
                        for (int i = 0; i < length; i++) {
                            AppItem item = new AppItem();
                            JSONObject object = (JSONObject) appList.get(i);
                            item.setId(object.getString("appId"));
                            item.setName(object.getString("name"));
                            item.setIntroduction(object.getString("introduction"));
                            item.setState(object.getInt("ownState"));
                            list.add(item);
                        }
                        // An empty result calls neither onSuccess nor onError, so the caller gets
                        // no data callback for it.
                        if (list.size() > 0) {
                            callback.onSuccess(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Transport failures map to the same generic request-error message as a non-zero
                // code.
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
