/*
 * Performs the record-list request. After a connectivity check it copies every entry of the query
 * map into request parameters. It then calls RequestHelper.getHandle on the affair record URL and
 * relays the network events to the callback. The whole reply is deserialized into the list info
 * type and counts as success only when its code field is the string "0".
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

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

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 党课记录列表model
 */

public class PartyLectureExperienceListModelImpl implements PartyLectureExperienceListModel {

    @Override
    public RequestHandle loadList(ConcurrentHashMap<String, String> queryParams, final ListCallback listCallback) {

        // With no network only onError runs, without onStart or onFinish, and null is returned;
        // the presenter then stores that null as its request.
        if (!NetworkUtils.isNetworkAvailable()) {
            listCallback.onError(StringResources.getString(R.string.network_error));
            return null;
        }
        // 设置URL参数
        RequestParams params = new RequestParams();
        // Keys are copied one by one, so groupId, timeStamp, page and size each become a
        // parameter. Iterating a ConcurrentHashMap's key set does not throw
        // ConcurrentModificationException.
        Iterator iterator = queryParams.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            params.put(key, queryParams.get(key));
        }
        return RequestHelper.getHandle(ImUrls.getAffairRecordUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                listCallback.onStart();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                PartyLectureExperienceListInfo json = JsonUtils.fromJson(response.toString(), PartyLectureExperienceListInfo.class);
                // TextUtils.equals accepts null, so a reply with no code, or one for which
                // fromJson returns null, falls to the error branch with the server's msg.
                if (null != json && TextUtils.equals(json.code,"0")) {
                    listCallback.onSuccess(json);
                }else {
                    // 此处加入返回error的情况
                    String errorMsg = JsonUtils.getString(response, "msg");
                    listCallback.onError(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                listCallback.onFinish();
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures get a generic request-error text; the throwable and content
                // are not passed on.
                listCallback.onError(StringResources.getString(R.string.request_error));
            }
        });
    }
}
