/*
 * Fetches meeting records over HTTP. It checks connectivity, sends the group id and classify type
 * to the conference record URL, and translates the JSON handler's events into
 * RecordRequestCallback calls.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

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

public class MeetingRecordRepositoryImpl implements MeetingRecordRepository {

    @Override
    public RequestHandle requestMeetingRecords(String groupId, String classifyType, final RecordRequestCallback callback) {
        // When offline it reports the network error at once and returns a null handle without
        // starting a request, so onLoadStart and onLoadFinish are not called.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onLoadError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("classifyType",classifyType);
        return RequestHelper.getHandle(ImUrls.getConferenceRecordUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onLoadStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                MeetingRecordResponseInfo bean = JsonUtils.fromJson(response.toString(), MeetingRecordResponseInfo.class);
                // Only a parsed body whose code is "0" counts as success. Otherwise the error text
                // is read from the msg field of the raw response.
                if (bean != null && TextUtils.equals(bean.getCode(), "0")) {
                    callback.onLoadSuccess(bean);
                } else {
                    String msg = JsonUtils.getString(response, "msg");
                    callback.onLoadError(msg);
                }
            }

            @Override
            public void onFinish() {
                callback.onLoadFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure reports the generic request error string rather than the
                // content the handler received.
                callback.onLoadError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
