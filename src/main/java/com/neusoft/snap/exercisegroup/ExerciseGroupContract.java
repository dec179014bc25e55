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
    }

    //show group list
    interface ExerciseGroupListView extends BaseView {
        void showLoading4();

        public void showGroupList(ExerciseGroupListAdapter adapter);

        void showError(String message);

        Activity getActivity5();

        void hideLoading4();

        void finishView();
    }

    //show activity list
    interface ExerciseRecordListView extends BaseView {

        void showLoading3();

        void showRecordList(ExerciseRecordResponseInfo recordList);

        void showRecordItem(ExerciseRecordAdapter mPartyBuildingRecordAdapter);

        void showError(String message);

        Activity getActivity4();

        void hideLoading3();

        void finishView();

        void refreshList();
    }

    //show activity detail
    interface ExerciseDetailView extends BaseView {

        void showLoading2();

        void showDetail(ExerciseDetailBodyInfo result1);

        void showDetailMembers(ExerciseDetailImageAdapter sendMemberAdapter);

        void showError(String message);

        Activity getActivity3();

        void hideLoading2();

        void showDetailImages(ExerciseDetailFileAdapter detailPicsAdapter);

        void finishView();
    }
     //show message
    public interface ShowMessageView extends BaseView{
          public void showToast(String msg);
            public void showError(String message);
    }
}
