/*
 * Shows the list of exercise groups as the view half of a presenter pair. onCreate finds the title
 * bar, list and pull-to-refresh layout, wires their clicks and pulls to the presenter, then asks
 * for a first non-refresh load. The presenter hands back an adapter through showGroupList and
 * drives the loading dialog and the refresh header through the show, hide and complete callbacks;
 * the refresh flag decides which of the two is used. Two UI event handlers reload the list on a
 * group-activity message or drop a group when it is exited.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupListView;
import com.neusoft.snap.exercisegroup.create.CreateExerciseGroupActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;

public class ExerciseGroupListActivity extends SnapBaseMvpActivity<ExerciseGroupListView, ExerciseGroupListPresenter> implements ExerciseGroupListView {

    private ListView listView;

    private PtrFrameLayout refreshLayout;

    private SnapTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_group_list);
        
        // Views must be found before listeners attach to them, and the load comes last so the
        // presenter's callbacks find the list and refresh layout ready.
        initViews();
        initListeners();
        loadGroups(savedInstanceState);
    }

    /**
     * savedInstanceState is not read; every call does a full non-refresh load, so the blocking
     * loading dialog appears.
     */
    public void loadGroups(Bundle savedInstanceState) {
        presenter.loadData(false);
    }

    public void initViews() {
        titleBar = findViewById(R.id.exercise_group_title_bar);
        listView = findViewById(R.id.exercise_group_list);
        refreshLayout = findViewById(R.id.exercise_group_list_refresh_layout);

        // 设置自定义的headerView
        PtrHeaderView headerView = new PtrHeaderView(getActivity());
        // The same header view is both drawn and registered as a UI handler, so it can follow the
        // pull and refresh states of the layout.
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);

        refreshLayout.init();
    }

    public void initListeners() {
        // 标题栏
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackClicked();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCreateClicked();
            }
        });

        // A pull that passes checkCanDoRefresh starts a load with refresh true, which skips the
        // dialog and relies on onRefreshComplete to close the header.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public ExerciseGroupListPresenter createPresenter() {
        return new ExerciseGroupListPresenter();
    }

    @Override
    public void showListLoading(boolean isRefresh) {
        if(isRefresh){
            // 如果是下拉刷新，那么不显示等待对话框
            return;
        }else{
            showLoading();
        }
    }

    @Override
    public void hideListLoading(boolean isRefresh) {
        // Mirrors showListLoading, so the dialog is only hidden on the non-refresh path that
        // showed it.
        if(isRefresh){
            return;
        }else{
            hideLoading();
        }
    }

    @Override
    public void onRefreshComplete() {
        // The null check lets the presenter call this even before initViews has set the field.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void showError(String errorMsg) {
        // The application context keeps the toast independent of this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, errorMsg);
    }

    @Override
    public void showGroupList(ExerciseGroupListAdapter adapter) {
        if (listView != null) {
            // The presenter calls this once, when it first creates the adapter; later data changes
            // go through the adapter itself.
            listView.setAdapter(adapter);
        }
    }

    @UIEventHandler(UIEventType.NewGroupMsg)
    public void onEventNewGroupMsg(UIEvent event) {
        String type = (String) event.getData("message_type");
        // Only messages typed groupActivity trigger a reload, and it is a non-refresh load, so the
        // loading dialog shows.
        if ("groupActivity".equals(type)) {
            if(presenter != null) {
                presenter.loadData(false);
            }
        }
    }
    
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String groupId = (String)event.getData("groupId");
        // The presenter ignores null or empty ids and calls made before the adapter exists.
        presenter.removeGroup(groupId);
    }


    @Override
    public Activity getHostActivity() {
        // Gives the presenter a context for building the adapter.
        return this;
    }

    @Override
    public void startCreateGroup() {
        Intent i = new Intent();
        i.setClass(getActivity(), CreateExerciseGroupActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    public void goBack(){
        back();
    }
}
