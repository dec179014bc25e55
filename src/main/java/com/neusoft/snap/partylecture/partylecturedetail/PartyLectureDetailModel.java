/*
 * Declares the contract for lecture detail data. One call fetches a discussion's detail and
 * another confirms a course. Both report through the same callback: start, then success or error,
 * then finish.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import com.neusoft.nmaf.network.http.RequestHandle;

/**
 * 主题党日详情model
 */

public interface PartyLectureDetailModel {

    RequestHandle getDetail(String discussionId, DetailCallback callback);

    /**
     * 一键提交
     */
    RequestHandle confirmCourse(String courseId, DetailCallback callback);

    interface DetailCallback {
        /**详情请求回调前，作一些开始的操作*/
        void onStart();

        /**详情请求成功回调*/
        void onSuccess(PartyLectureDetailInfo detailInfos);

        /**详情请求失败回调*/
        void onError(String errMsg);

        /**详情请求结束回调，不管成功失败都会走这个方法*/
        void onFinish();
    }
}
