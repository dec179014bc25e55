/*
 * Declares how the report list is fetched: requestReports takes the query parameters and a
 * ReportCallback, returns a RequestHandle the caller can cancel, and reports start, success or
 * error, and finish through the callback.
 */
package com.neusoft.snap.partylecture.partylecturereport;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.concurrent.ConcurrentHashMap;

/**
 *
 *党课报告列表数据接口
 *
 */
public interface PartyLectureReportDataSource {

    RequestHandle requestReports(ConcurrentHashMap<String, String> params, ReportCallback reportCallback);

    interface ReportCallback {

        void onLoadStart();

        void onLoadSuccess(PartyLectureReportListResponseInfo info);

        void onLoadError(String msg);

        void onLoadFinish();
    }

}
