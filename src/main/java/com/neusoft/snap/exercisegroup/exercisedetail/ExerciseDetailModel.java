package com.neusoft.snap.exercisegroup.exercisedetail;

import com.neusoft.nmaf.network.http.RequestHandle;

/**
 * 集团操演详情的数据接口
 */
public interface ExerciseDetailModel {

    /**
     * Callback for both calls; finishExercise reports success through onDetailLoaded with a null
     * argument.
     */
    public interface Callback {
        public void onStart();

        public void onDetailLoaded(ExerciseDetailBodyInfo detailInfo);

        public void onError(String msg);

        public void onFinish();
    }

    RequestHandle fetchDetail(String activityId, Callback callback);

    RequestHandle finishExercise(String activityId, String teamId, Callback callback);
}
