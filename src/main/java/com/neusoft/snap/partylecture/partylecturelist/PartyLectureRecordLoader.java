/*
 * Declares how one page of lecture records is fetched from key-value parameters, reported through
 * start, success, error and finish callbacks, and returned as a cancellable request handle.
 */
package com.neusoft.snap.partylecture.partylecturelist;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.concurrent.ConcurrentHashMap;

public interface PartyLectureRecordLoader {

    interface LoadCallback {
        void onStart();
        void onSuccess(PartyLectureRecordResponseInfo info);
        void onError(String msg);
        void onFinish();
    }

    RequestHandle requestRecords(ConcurrentHashMap<String, String> params, LoadCallback callback);
}
