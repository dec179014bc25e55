/*
 * Posts the create request to the course URL and translates the JSON reply into
 * CreatePartyModelCallback calls, so the caller sees only a parsed CreatePartyInfo or an error
 * string.
 */
package com.neusoft.snap.partylecture.createpartylecture;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import org.json.JSONObject;

/**
 * 创建党课Model实现类
 */

public class CreatePartyModelImpl implements CreatePartyModel {
    /**
     * The request is sent with RequestHelper.postWithTenantParam. Success needs "code" equal to 0; a
     * missing code reads as -1 and is reported with the server's "msg". Transport errors become
     * the generic request_error text.
     */
    @Override
    public HttpRequestHandle createParty(RequestParams rp, final CreatePartyModelCallback callback) {
        return RequestHelper.postWithTenantParam(ImUrls.getCreateCourseUrl(),
                rp, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        // Start and finish are forwarded unchanged so the presenter can show and
                        // hide loading around the request.
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        int code = JsonUtils.getInt(response, "code", -1);
                        if (code == 0) {    // 成功
                            // The whole response object, not a nested field, is deserialised into
                            // CreatePartyInfo.
                            CreatePartyInfo info = JsonUtils.fromJson(response.toString(),
                                    CreatePartyInfo.class);
                            callback.onSuccess(info);
                        } else {    // 失败
                            String failMsg = JsonUtils.getString(response, "msg");
                            callback.onFailure(failMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The error and raw content are dropped; the caller receives only the
                        // localised request_error text.
                        callback.onFailure(StringResources.getString(R.string.request_error));
                    }
                });
    }
}
