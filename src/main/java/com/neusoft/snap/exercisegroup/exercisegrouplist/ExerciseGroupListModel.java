/*
 * Declares the group data source the presenter uses, with a callback for start, finish, success
 * and error.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;

/**
 * 活动列表 - model
 */
public interface ExerciseGroupListModel {

    public interface LoadCallback {

        public void onSuccess(List<ExerciseListItemInfo> groups);

        public void onStart();

        public void onFinish();

        public void onError(String errorMsg);
    }

    /**
     * Returns a handle that can cancel the request.
     */
    public RequestHandle loadGroups(LoadCallback callback);
}
