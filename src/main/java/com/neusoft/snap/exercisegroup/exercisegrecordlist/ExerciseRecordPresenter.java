/*
 * Drives the record list screen. On the first load it creates the record adapter and hands it to
 * the view. It then fetches records through the model with the team id, pushing the header data to
 * the view and the records to the adapter. Callbacks return early once the view has detached, and
 * destroy cancels an unfinished request and releases the adapter.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

/**
 * 集团操演记录列表页面控制器
 */
public class ExerciseRecordPresenter extends BasePresenter<ExerciseGroupContract.ExerciseRecordListView> {

    private ExerciseRecordModel model;
    private ExerciseRecordAdapter recordAdapter; // 集团操演列表使用的adapter
    private RequestHandle request;


    public ExerciseRecordPresenter() {
        super();
        model = new ExerciseRecordModelImpl();
    }

    @Override
    public void destroy() {
        // Only a request that has not finished is cancelled; a finished handle stays in the field.
        if (request != null && !request.isFinished()) {
            request.cancel(true);
            request = null;
        }

        if (recordAdapter != null) {
            recordAdapter.release();
            recordAdapter = null;
        }
    }

    public void onBackClicked() {
        getView().goBack();
    }

    public void loadRecords(String teamId, final boolean showProgress) {

        // The network is checked here so the refresh indicator stops when offline, which the
        // model's own offline branch does not do.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showError(StringResources.getString(R.string.network_error));
            getView().refreshList();
            return;
        }

        if (recordAdapter == null) {
            recordAdapter = new ExerciseRecordAdapter(getView().getViewActivity());
            getView().showRecordItem(recordAdapter);
        }

        if (model != null) {
            request = model.fetchRecords(teamId, new ExerciseRecordModel.Callback() {

                @Override
                public void onStart() {

                    if(!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        // showProgress is true for pull-to-refresh and false for both the first
                        // load and the publish event reload.
                        getView().showProgress(showProgress);
                    }
                }

                @Override
                public void onFinish() {

                    if(!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().hideProgress(showProgress);
                        // Ends the pull-to-refresh state after every request that reaches
                        // onFinish.
                        getView().refreshList();
                    }
                }

                @Override
                public void onError(String msg) {

                    if(!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().hideProgress(showProgress);
                        getView().showError(msg);
                    }
                }

                @Override
                public void onRecordsLoaded(ExerciseRecordResponseInfo recordResponseInfo) {

                    if(!isViewAttached()){
                        return;
                    }

                    if (recordResponseInfo != null) {
                        getView().showRecordList(recordResponseInfo);
                    }

                    List<ExerciseRecordItemInfo> records = recordResponseInfo.getActivities();
                    if (recordAdapter != null && records != null) {
                        // setRecords replaces the list, so each load shows only the latest server
                        // result, and an empty list clears the rows.
                        recordAdapter.setRecords(records);
                    }
                }
            });
        }
    }

    public void onCreateClicked() {
        getView().showPublishExercise();
    }

    public void onCountDetailClicked() {
        getView().showCountDetail();
    }
}
