/*
 * Mediates between the list view and the loader: loadData creates the adapter once, gives it to
 * the view, then starts a load whose callbacks fill the adapter and toggle loading indicators by
 * the refresh flag. Each loader callback checks that the view is still attached before touching
 * it. onDestroy cancels an unfinished request and releases the adapter, so a later loadData would
 * build a new one.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.exercisegroup.ExerciseGroupListView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.List;

/**
 * 活动组列表的presenter类
 */

public class ExerciseGroupListPresenter extends BasePresenter<ExerciseGroupListView> {

    private ExerciseGroupListModel model;

    private ExerciseGroupListAdapter listAdapter;

    private RequestHandle requestHandle;

    public ExerciseGroupListPresenter(){
        this.model = new ExerciseGroupListLoader();
    }

    public void onBackClicked() {
        if(!isViewAttached()) {
            return;
        }
        getView().goBack();
    }

    public void loadData(final boolean refresh){
        // Without network no request is made, but onRefreshComplete still runs so a pulled header
        // does not stay open.
        if(!NetworkUtils.isNetworkAvailable()){
            getView().showError(StringResources.getString(R.string.network_error));
            getView().onRefreshComplete();
            return;
        } else{
            // Only the first load creates the adapter; later loads reuse it, so showGroupList runs
            // once per adapter.
            if(listAdapter == null){
                listAdapter = new ExerciseGroupListAdapter(getView().getHostActivity());
                getView().showGroupList(listAdapter);
            }

            if(model != null){
                // Only the latest handle is kept, and that is the one onDestroy can cancel.
                requestHandle = model.loadGroups(new ExerciseGroupListModel.LoadCallback() {
                    @Override
                    public void onSuccess(List<ExerciseListItemInfo> groups) {
                        if(!isViewAttached()) {
                            return;
                        }
                        if(listAdapter != null){
                            listAdapter.updateGroups(groups);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if(!isViewAttached()) {
                            return;
                        }
                        if(getView() != null){
                            // Errors hide the indicator picked by the same refresh flag before
                            // showing the message.
                            getView().hideListLoading(refresh);
                            getView().showError(errorMsg);
                        }
                    }

                    @Override
                    public void onStart() {
                        if(!isViewAttached()) {
                            return;
                        }
                        if(getView() != null){
                            getView().showListLoading(refresh);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(!isViewAttached()) {
                            return;
                        }
                        if(getView() != null){
                            // onRefreshComplete runs for both kinds of load; for a non-refresh
                            // load it only asks an idle refresh layout to finish.
                            getView().hideListLoading(refresh);
                            getView().onRefreshComplete();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // A finished request needs no cancel; the handle is cleared only when it was cancelled.
        if(requestHandle != null && !requestHandle.isFinished()){
            requestHandle.cancel(true);
            requestHandle = null;
        }
        
        if(listAdapter != null){
            listAdapter.release();
            listAdapter = null;
        }
    }

    public void removeGroup(String groupId){
        // Null or empty ids are ignored, as is a call made before the first load created the
        // adapter.
        if(listAdapter != null && !TextUtils.isEmpty(groupId)){
            listAdapter.removeGroup(groupId);
        }
    }
    
    public void onCreateClicked() {
        if(!isViewAttached()) {
            return;
        }
        getView().startCreateGroup();
    }

}
