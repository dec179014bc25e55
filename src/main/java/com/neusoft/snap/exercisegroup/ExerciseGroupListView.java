/*
 * Callbacks an activity group list screen offers: loading, refresh and error feedback, display of
 * a ready-made list adapter, the host Activity, and navigation to group creation or back.
 */
package com.neusoft.snap.exercisegroup;

import com.neusoft.androidlib.mvp.BaseView;
import android.app.Activity;
import com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListAdapter;

/**
 * 活动群列表页面
 */
public interface ExerciseGroupListView extends BaseView {
    void showListLoading(boolean isRefresh);

    void hideListLoading(boolean isRefresh);

    void onRefreshComplete();

    void showError(String errorMsg);

    void showGroupList(ExerciseGroupListAdapter adapter);

    Activity getHostActivity();

    void startCreateGroup();

    void goBack();
}
