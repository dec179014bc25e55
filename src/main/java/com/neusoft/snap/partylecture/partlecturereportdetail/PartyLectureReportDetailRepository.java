/*
 * Declares the report detail and comment requests. Each returns a request handle and reports
 * start, success, error and finish through Callback.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import com.neusoft.nmaf.network.http.RequestHandle;

public interface PartyLectureReportDetailRepository {
    RequestHandle getReportDetail(String id, Callback callback);
    RequestHandle submitComment(String id, String comment, Callback callback);

    interface Callback {
        void onStart();

        void onSuccess(PartyLectureReportDetailBodyInfo info);

        void onError(String message);

        void onFinish();
    }
}
