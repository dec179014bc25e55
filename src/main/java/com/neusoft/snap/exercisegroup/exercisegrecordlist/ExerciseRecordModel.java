/*
 * Declares the record list data call: fetchRecords takes a team id and reports start, loaded
 * records, errors and finish through Callback.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import com.neusoft.nmaf.network.http.RequestHandle;

/**
 * 集团操演记录列表的数据接口
 */
public interface ExerciseRecordModel {

    public interface Callback {
        public void onStart();

        public void onRecordsLoaded(ExerciseRecordResponseInfo recordResponseInfo);

        public void onError(String msg);

        public void onFinish();
    }

    RequestHandle fetchRecords(String teamId, Callback callback);
}
