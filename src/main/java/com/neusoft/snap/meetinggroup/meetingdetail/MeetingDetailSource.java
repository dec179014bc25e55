/*
 * Contract between the detail presenter and its data source: fetchDetail starts a load for one id
 * and reports through DetailCallback.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import com.neusoft.nmaf.network.http.RequestHandle;

public interface MeetingDetailSource {

    RequestHandle fetchDetail(String id, DetailCallback callback);

    interface DetailCallback {
        void onStart();

        void onDetailLoaded(MeetingDetailInfo detailInfo);

        void onError(String e);

        void onFinish();
    }
}
