/*
 * Declares the contract for fetching lecture records from a map of query parameters. Results come
 * back through a callback: start, then success or error, then finish. The returned handle lets the
 * caller cancel.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 党课记录列表model
 */

public interface PartyLectureExperienceListModel {

    /**
     * 加载列表
     */
    RequestHandle loadList(ConcurrentHashMap<String, String> queryParams, ListCallback listCallback);

    interface ListCallback {

        /**
         * 发起请求
         */
        void onStart();

        /**
         * 加载请求结束时回调
         */
        void onFinish();

        /**
         * 发起网络请求成功
         */
        void onSuccess(PartyLectureExperienceListInfo partyLectureRecordInfo);

        /**
         * 请求出现错误
         */
        void onError(String msg);
    }


}
