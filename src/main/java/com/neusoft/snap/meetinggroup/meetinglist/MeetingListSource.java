/*
 * Contract between the list presenter and its data source: fetchList starts one load and reports
 * progress, errors and the two meeting lists through ListCallback.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;

public interface MeetingListSource {

    RequestHandle fetchList(ListCallback callback);

    interface ListCallback {
        void onStart();

        void onError(String e);

        void onListLoaded(String groupSize, List<MeetingListItemInfo> commonMeeting, List<MeetingListItemInfo> fiveMeeting);

        void onFinish();
    }
}
