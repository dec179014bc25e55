/*
 * Contract for the yearly-count request. The implementation sends the request, reports through
 * LoadCallback and returns a handle the caller can cancel.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;

public interface MeetingCountDetailModel {

    /**
     * 发送获取组内各年度统计数量的网络请求
     *
     * @param queryType 统计类型（meeting、activity、course）
     * @param teamId    组ID
     * @param callback  结果回调
     */
    RequestHandle loadCountDetail(String queryType, String teamId, LoadCallback callback);

    /**
     * 表示查询结果的回调
     */
    interface LoadCallback {
        void onStart();
        void onError(String message);
        void onSuccess(List<MeetingCountDetailItemInfo> groups);
        void onFinish();
    }
}
