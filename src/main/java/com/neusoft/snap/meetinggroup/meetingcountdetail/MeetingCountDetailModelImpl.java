/*
 * Sends the yearly-count request for a group and turns the JSON reply into callback calls. The
 * query type picks one of three endpoint URLs, and the team id is sent as groupId. RequestHelper
 * runs the request with a handler that forwards start and finish and maps each outcome to
 * onSuccess or onError.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCountDetailModelImpl implements MeetingCountDetailModel {

    @Override
    public RequestHandle loadCountDetail(final String queryType, final String teamId, final LoadCallback callback) {
        // With no network, onError fires right away, no request is made and null is returned, so
        // onStart and onFinish never fire for this call.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }
        String currentUrl = "";
        // Only these three query types select a URL.
        if (TextUtils.equals("meeting", queryType)) {
            currentUrl = ImUrls.getConferenceCountUrl();
        } else if (TextUtils.equals("activity", queryType)) {
            currentUrl = ImUrls.getActivityCountUrl();
        } else if (TextUtils.equals("course", queryType)){
            currentUrl = ImUrls.getCourseCountUrl();
        }
        RequestParams params = new RequestParams();
        params.put("groupId", teamId);
        return RequestHelper.getHandle(currentUrl, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply counts as success only when its code is 0. A missing code reads as -1
                // and falls to the msg branch.
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    List<MeetingCountDetailItemInfo> items = null;
                    try {
                        // The count array is serialized back to a string and parsed into item
                        // objects. A missing array throws JSONException, which leaves items null
                        // and leads to the generic request error.
                        items = JsonUtils.fromJsonList(response.getJSONArray("count").toString(), MeetingCountDetailItemInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (items != null) {
                        callback.onSuccess(items);
                    } else {
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                } else {
                    // The server's msg text is passed on unchanged as the error.
                    String message = JsonUtils.getString(response, "msg");
                    callback.onError(message);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure gives the generic request error; the throwable and body are
                // not passed on.
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
