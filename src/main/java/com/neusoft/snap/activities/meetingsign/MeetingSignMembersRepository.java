/*
 * Loads meeting members over HTTP. loadMembers checks connectivity, sends the meeting ID to the
 * sign-status URL through RequestHelper, and turns the JSON handler's callbacks into
 * MembersCallback calls. On code 0, each element of the data array becomes a
 * MeetingSignMemberInfo.
 */
package com.neusoft.snap.activities.meetingsign;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingSignMembersRepository implements MeetingSignRepository {

    /**
     * 加载会议成员
     *
     * @param meetingId 会议ID
     * @param callback  获取完成回调函数
     * @return 异步请求的句柄，用于取消请求
     */
    @Override
    public RequestHandle loadMembers(String meetingId, final MembersCallback callback) {
        // Without a network the error is reported synchronously, before any request exists, so
        // onStart and onFinish are not called and the caller receives null.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            return null;
        }

        // 准备参数
        RequestParams params = new RequestParams();
        params.put("meetingId", meetingId);

        // The returned handle is what the presenter later cancels in destroy.
        return RequestHelper.getHandle(ImUrls.getSignStatusUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without a code field defaults to 0 and is treated as success; any
                // other code passes the server's msg text to onError.
                int code = JsonUtils.getInt(response, "code", 0);
                if (code == 0) {
                    List<MeetingSignMemberInfo> members = new ArrayList<MeetingSignMemberInfo>();
                    try {
                        // A missing data array also throws JSONException here and ends in onError.
                        JSONArray array = response.getJSONArray("data");
                        int length = array.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                MeetingSignMemberInfo info = new MeetingSignMemberInfo();
                                JSONObject item = array.getJSONObject(i);
                                // Every item needs all four keys. A missing key throws
                                // JSONException, which is logged and passed to onError, and no
                                // callback receives the partial list.
                                info.setMemberId(item.getString("memberId"));
                                info.setMemberName(item.getString("memberName"));
                                info.setSignedStatus(item.getInt("signedStatus"));
                                info.setSignedTime(item.getString("signedTime"));
                                members.add(info);
                            }

                            // 回调函数
                            callback.onSuccess(members);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(e.getMessage());
                    }
                } else {
                    String error = JsonUtils.getString(response, "msg");
                    callback.onError(error);
                }
            }

            @Override
            public void onFinish() {
                // Forwarded unchanged; the presenter hides progress in this callback.
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                // Transport failures pass the raw response text, not the throwable, to onError.
                callback.onError(responseString);
            }
        });
    }
}
