/*
 * Fetches one meeting discussion's detail over HTTP and reports the outcome through a
 * DetailCallback. The id is sent as the discussionId parameter. A response with code 0 has its
 * discussion object parsed into MeetingDetailInfo, any other code sends the server's msg to
 * onError, and a transport failure sends the generic request error. The handler's start and finish
 * events are passed straight through.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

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

public class MeetingDetailRemoteSource implements MeetingDetailSource {

    @Override
    public RequestHandle fetchDetail(String id,
                                     final DetailCallback callback) {

        // Without a network, onError is called synchronously and null is returned, so callers must
        // accept a null handle. onStart and onFinish are not called in this case.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("discussionId", id);

        return RequestHelper.getHandle(ImUrls.getMeetingDiscussionDetailUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code reads as -1, so it takes the error branch with the response's
                // msg.
                int resultCode = JsonUtils.getInt(response, "code", -1);
                if (resultCode == 0) {
                    try {
                        // If "discussion" parses to null, neither onDetailLoaded nor
                        // onError is called, and only onFinish follows.
                        MeetingDetailInfo detailInfo = JsonUtils.fromJson(response.getJSONObject("discussion").toString(), MeetingDetailInfo.class);
                        if (detailInfo != null) {
                            callback.onDetailLoaded(detailInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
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
            public void onFailure(Throwable error, String content) {
                callback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }

}
