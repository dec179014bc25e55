/*
 * Fetches the report list over HTTP and turns the outcome into ReportCallback events.
 * requestReports copies every entry of the params map into RequestParams, sends the request to the
 * report-list URL through RequestHelper, and passes the JSON handler's start, success, failure and
 * finish events on to the callback. A parsed response whose code is "0" counts as success; any
 * other code, or a body that does not parse, is reported as an error carrying the response's msg
 * field.
 */
package com.neusoft.snap.partylecture.partylecturereport;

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

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PartyLectureReportRepository implements PartyLectureReportDataSource {
    /**
     * 获取党课报告列表
     *
     * @param params          参数
     * @param reportCallback  回调函数
     */
    @Override
    public RequestHandle requestReports(ConcurrentHashMap<String, String> params,
                            final ReportCallback reportCallback) {
        // When offline, the error is reported at once and null is returned, with no onLoadStart or
        // onLoadFinish, so callers must allow a null handle.
        if (!NetworkUtils.isNetworkAvailable()) {
            reportCallback.onLoadError(StringResources.getString(R.string.network_error));
            return null;
        }
        final RequestParams requestParams = new RequestParams();
        for (final String key : ((AbstractMap<String, String>) params).keySet()) {
            requestParams.put(key, params.get(key));
        }
        return RequestHelper.getHandle(ImUrls.getReportListUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                PartyLectureReportListResponseInfo info = JsonUtils.fromJson(response.toString(),
                        PartyLectureReportListResponseInfo.class);

                // The code is compared as the string "0"; a null code counts as a failure.
                if (info != null && TextUtils.equals(info.getCode(), "0")) {
                    reportCallback.onLoadSuccess(info);
                } else {
                    String msg = JsonUtils.getString(response, "msg");
                    reportCallback.onLoadError(msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // Any transport failure reports the generic request_error text, and the server's
                // response body is not shown.
                reportCallback.onLoadError(StringResources.getString(R.string.request_error));
            }

            @Override
            public void onStart() {
                reportCallback.onLoadStart();
            }

            @Override
            public void onFinish() {
                reportCallback.onLoadFinish();
            }
        });
    }
}
