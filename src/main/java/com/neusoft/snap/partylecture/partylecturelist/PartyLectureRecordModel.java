/*
 * Fetches a page of lecture records over HTTP and turns each outcome into a LoadCallback call.
 * With no network it reports an error at once and returns a null handle, so onStart and onFinish
 * never fire on that path. Otherwise the parameters are copied into request form and sent to the
 * affair record URL, and the JSON reply is parsed into a response object.
 */
package com.neusoft.snap.partylecture.partylecturelist;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PartyLectureRecordModel implements PartyLectureRecordLoader {

    @Override
    public RequestHandle requestRecords(ConcurrentHashMap<String, String> params, final LoadCallback callback) {
        // check for network
        if(!NetworkUtils.isNetworkAvailable()) {
            callback.onError(StringResources.getString(R.string.network_error));
            // Callers must accept a null handle; the presenter stores it as its current request.
            return null;
        }

        RequestParams requestParams = new RequestParams();
        for(String key : params.keySet()) {
            requestParams.put(key, params.get(key));
        }
        return RequestHelper.getHandle(ImUrls.getAffairRecordUrl(), requestParams,
                new JsonResponseHandler() {

                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        PartyLectureRecordResponseInfo info = JsonUtils.fromJson(response.toString(), PartyLectureRecordResponseInfo.class);
                        // A reply counts as success only when it parses and its code is the string
                        // "0". For example, code "1" or an unparseable body sends the reply's
                        // "msg" field to onError instead.
                        if(info == null || !TextUtils.equals(info.getCode(), "0")) {
                            String msg = JsonUtils.getString(response, "msg");
                            callback.onError(msg);
                            return;
                        }
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onFailure(Throwable e, String rawJsonData) {
                        // Request failures report a fixed message rather than anything taken from
                        // the body.
                        callback.onError(StringResources.getString(R.string.request_error));
                    }
                });
    }
}
