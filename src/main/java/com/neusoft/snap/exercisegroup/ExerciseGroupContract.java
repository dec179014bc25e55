/*
 * Collects the view interfaces for the exercise group feature: creating a group, listing groups,
 * listing activity records, showing one activity's detail, and a message page that closes with a
 * text. Each one extends BaseView and offers an error method that takes a message string, and most
 * add a show and hide pair for loading or progress. Callers pass finished adapters or response
 * objects to these views, so the views display data rather than fetch it.
 */
package com.neusoft.snap.exercisegroup;

import android.app.Activity;
import android.content.Context;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.exercisegroup.create.ExercoseGroupInfo;
import com.neusoft.snap.exercisegroup.exercisedetail.ExerciseDetailBodyInfo;
import com.neusoft.snap.exercisegroup.exercisedetail.ExerciseDetailFileAdapter;
import com.neusoft.snap.exercisegroup.exercisedetail.ExerciseDetailImageAdapter;
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordAdapter;
import com.neusoft.snap.exercisegroup.exercisegrecordlist.ExerciseRecordResponseInfo;
import com.neusoft.snap.exercisegroup.exercisegrouplist.ExerciseGroupListAdapter;

/**
 * describe about 党建组队
 */
public interface ExerciseGroupContract {
    //show create party group ui
    interface CreateExerciseGroupView extends BaseView {

        Context getContext();

        void showGroupCreated(ExercoseGroupInfo exercoseGroupInfo);

        void showError(String message);

        /**
         * The same flag is taken by hideLoadingState, so a caller should pass matching values to
         * pair the two calls.
         */
        void showLoadingState(boolean fromMessageCenter);

        void hideLoadingState(boolean fromMessageCenter);
    }

    //show group list
    interface ExerciseGroupListView extends BaseView {
        void showLoading();

        /**
         * Receives a ready-built adapter, so the view only has to attach it to its list.
         */
        public void showGroupList(ExerciseGroupListAdapter adapter);

        void showError(String message);

        Activity getActivity();

        void hideLoading();

        void finishView();
    }

    //show activity list
    interface ExerciseRecordListView extends BaseView {

        void goBack();

        void showCountDetail();

        void showProgress(boolean showProgressDialog);

        void showRecordList(ExerciseRecordResponseInfo recordList);

        /**
         * Takes the record adapter, while showRecordList above takes the raw response object.
         */
        void showRecordItem(ExerciseRecordAdapter mPartyBuildingRecordAdapter);

        void showError(String message);

        Activity getViewActivity();

        void hideProgress(boolean showProgressDialog);

        void showPublishExercise();

        void refreshList();
    }

    //show activity detail
    interface ExerciseDetailView extends BaseView {

        void goBack();

        void onLoadComplete();

        /**
         * showProgress and hideProgress take the same flag, which should match between the two
         * calls.
         */
        void showProgress(boolean fromMessageCenter);

        void showDetail(ExerciseDetailBodyInfo detailInfo);

        void showImageAdapter(ExerciseDetailImageAdapter adapter);

        void showError(String message);

        Activity getViewActivity();

        void hideProgress(boolean fromMessageCenter);

        void showFileAdapter(ExerciseDetailFileAdapter adapter);

        void reloadDetail();
    }
     //show message
    public interface ShowMessageView extends BaseView{
          /**
           * Receives a message when the page should close; failures go to showError instead.
           */
          public void closePage(String msg);
            public void showError(String message);

        void showProgress(boolean arg);

        void hideProgress(boolean arg);
    }
}
