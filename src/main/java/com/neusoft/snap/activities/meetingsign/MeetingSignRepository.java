/*
 * Abstracts where meeting members come from: loadMembers starts a load for a meeting ID, reports
 * progress and results through MembersCallback, and returns a handle the caller can cancel.
 */
package com.neusoft.snap.activities.meetingsign;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;

public interface MeetingSignRepository {

    /**
     * 获取会议成员数据
     *
     * @param meetingId 会议ID
     * @param callback  获取完成回调函数
     * @return 异步请求的句柄，用于取消请求
     */
    RequestHandle loadMembers(String meetingId, MembersCallback callback);

    /**
     * 获取会议成员数据回调函数
     */
    interface MembersCallback {
        void onStart();

        void onFinish();

        void onSuccess(List<MeetingSignMemberInfo> members);

        void onError(String error);
    }
}
