/*
 * Requests the meeting overview with no parameters and turns the JSON reply into ListCallback
 * calls. Code 0 yields the sum string and two item lists, commonMeeting and fiveMeeting, which are
 * passed to onListLoaded. Any other code sends the response msg to onError, and a transport
 * failure sends the generic request error. Start and finish events are forwarded unchanged.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListRemoteSource implements MeetingListSource {

    @Override
    public RequestHandle fetchList(final ListCallback callback) {

        // Without a network, onError is called synchronously and null is returned. onStart and
        // onFinish do not follow in this case.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        return RequestHelper.getHandle(ImUrls.getConferenceOverviewUrl(), null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code defaults to -1 and is treated as an error.
                int resultCode = JsonUtils.getInt(response, "code", -1);
                if (resultCode == 0) {
                    // sum is passed on as text, not parsed, and reaches the count banner
                    // unchanged.
                    String size = JsonUtils.getString(response, "sum");
                    try {
                        // Both arrays must be present. If either is missing, the JSONException is
                        // caught and onError is called before onFinish runs.
                        List<MeetingListItemInfo> commonMeeting = JsonUtils.fromJsonList(response.getJSONArray("commonMeeting").toString(), MeetingListItemInfo.class);
                        List<MeetingListItemInfo> fiveMeeting = JsonUtils.fromJsonList(response.getJSONArray("fiveMeeting").toString(), MeetingListItemInfo.class);
                        // If parsing yields a null commonMeeting list, neither onListLoaded nor
                        // onError is called.
                        if (commonMeeting != null) {
                            callback.onListLoaded(size, commonMeeting, fiveMeeting);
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
