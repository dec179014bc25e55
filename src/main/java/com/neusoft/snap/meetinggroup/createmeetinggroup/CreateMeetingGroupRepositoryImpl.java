/*
 * Sends the create and update meeting requests as POSTs through RequestHelper.postWithTenantParam
 * and turns each JSON reply into RepositoryCallback calls. A reply counts as success only when its
 * code field equals 0, and the whole response is then mapped onto MeetingInfo. A non-zero code
 * passes the reply's msg to onFailure. A transport failure passes a fixed request-error string
 * instead of the underlying error. onStart and onFinish are forwarded unchanged, and the returned
 * handle lets the caller cancel.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONObject;

/**
 * 创建会议群Repository实现类
 */
public class CreateMeetingGroupRepositoryImpl implements CreateMeetingGroupRepository {

    @Override
    public RequestHandle createMeeting(RequestParams params, final RepositoryCallback callback) {
        // Create posts to the party-conference URL from ImUrls.
        return RequestHelper.postWithTenantParam(
                ImUrls.getCreatePartyConferenceUrl(), params, new JsonResponseHandler() {

                    @Override
                    public void onStart() {

                        // 通知presenter，数据开始加载
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        // 判断返回结果是否成功状态
                        int code = JsonUtils.getInt(response, "code", -1);
                        // code defaults to -1 when it is absent, so a reply without a code is
                        // treated as a failure rather than a success.
                        if (code == 0) {
                            // 加载数据成功
                            MeetingInfo bean = JsonUtils.fromJson(response.toString(), MeetingInfo.class);
                            // 通知 Presenter 数据加载完成
                            callback.onSuccess(bean);
                        } else {
                            // msg is passed on as JsonUtils returns it, even when the reply has no
                            // such field.
                            String msg = JsonUtils.getString(response, "msg");
                            // 加载数据失败
                            // 通知presenter，数据加载失败，传入错误内容
                            callback.onFailure(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // 结束加载
                        // 通知presenter，数据结束加载
                        callback.onFinish();
                    }

                    // The throwable and errorMessage are discarded; the presenter sees only the
                    // generic request_error string.
                    @Override
                    public void onFailure(Throwable error, String errorMessage) {

                        // 返回失败消息
                        // 通知presenter，数据加载失败，传入错误内容
                        callback.onFailure(StringResources.getString(R.string.request_error));
                    }

                });
    }

    @Override
    public RequestHandle updateMeeting(RequestParams params, final RepositoryCallback callback) {
        // Update posts to the recreate-conference URL, and its reply handling matches
        // createMeeting line for line.
        return  RequestHelper.postWithTenantParam(
                ImUrls.getRecreateConferenceUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {

                // 通知presenter，数据开始加载
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                // 判断返回结果是否成功状态
                int code = JsonUtils.getInt(response, "code", -1);
                if (code == 0) {
                    // 加载数据成功
                    MeetingInfo bean = JsonUtils.fromJson(response.toString(), MeetingInfo.class);
                    // 通知 Presenter 数据加载完成
                    callback.onSuccess(bean);
                } else {
                    String msg = JsonUtils.getString(response, "msg");
                    // 加载数据失败
                    // 通知presenter，数据加载失败，传入错误内容
                    callback.onFailure(msg);
                }
            }

            @Override
            public void onFinish() {
                // 结束加载
                // 通知presenter，数据结束加载
                callback.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {

                // 返回失败消息
                // 通知presenter，数据加载失败，传入错误内容
                callback.onFailure(StringResources.getString(R.string.request_error));
            }

        });
    }
}
