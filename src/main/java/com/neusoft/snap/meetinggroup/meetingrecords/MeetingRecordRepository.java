/*
 * Declares the source of a group's meeting records, filtered by classify type. It reports progress
 * and the outcome through RecordRequestCallback and returns a handle the caller can keep to cancel
 * the request.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import com.neusoft.nmaf.network.http.RequestHandle;

public interface MeetingRecordRepository

{
    interface RecordRequestCallback
    {
        void onLoadStart();

        void onLoadSuccess(MeetingRecordResponseInfo meetingRecordResponseInfo);

        void onLoadError(String errorMessage);

        void onLoadFinish();
    }

    /**
     * 请求会议记录
     * @param groupId
     * @param classifyType
     * @param callback
     * @return
     */
    RequestHandle requestMeetingRecords(String groupId, String classifyType, RecordRequestCallback callback);
}
