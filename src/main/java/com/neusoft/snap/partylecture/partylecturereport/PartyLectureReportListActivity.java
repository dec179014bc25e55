/*
 * Android screen that shows the lecture report list in a pull-to-refresh list and hands all
 * loading to PartyLectureReportListPresenter. onCreate builds the views, wires the back button,
 * then fills the shared params map from the intent and the user's role and requests page 1 with
 * the loading view shown. Pull-to-refresh resets the page and timestamp and reloads silently. The
 * presenter calls back through the view methods below to show or hide loading, show toasts, attach
 * its adapter and close the page.
 */
package com.neusoft.snap.partylecture.partylecturereport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.partylecture.view.PartyLectureReportListView;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 党课报告列表页面
 */
public class PartyLectureReportListActivity extends SnapBaseMvpActivity
        implements XListView.XListViewListener, PartyLectureReportListView {

    private SnapTitleBar titleBar;
    private XListView    listView;

    private String teamId;
    private String creatorId;
    private String timeStamp;

    /**
     * Page number sent as "page": starts at 1, onRefresh sets it back to 1 and onLoadMore adds 1.
     */
    private int page = 1;

    /**
     * One map is reused for every request, so keys set once in loadRequestParams stay in place for
     * later refreshes and only timeStamp and page are rewritten.
     */
    private ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_lecture_report_list);
        initViews();
        initListeners();
        // Runs after initViews because the presenter attaches its adapter through setAdapter,
        // which skips attaching while listView is still null.
        loadRequestParams(savedInstanceState);
    }

    public void loadRequestParams(Bundle savedInstanceState) {
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        creatorId = getIntent().getStringExtra("creatorId");

        // A missing team id is sent as an empty string because ConcurrentHashMap rejects null
        // values.
        params.put("groupId", teamId == null ? "" : teamId);
        params.put("timeStamp", "");
        params.put("page", String.valueOf(page));
        // Each request asks for 10 reports per page.
        params.put("size", String.valueOf(10));
        // 字段role区分管理员与普通团员
        params.put("role", UserPreferences.getInstance().getPartyMemberRole());
        params.put("approve", "-1");

        ((PartyLectureReportListPresenter) presenter).loadReports(page, params, false);
    }

    public void initViews() {
        titleBar = findViewById(R.id.party_lecture_report_list_title_bar);
        listView = findViewById(R.id.party_lecture_report_list_all_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // 设置加载更多停用
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PartyLectureReportListPresenter) presenter).goBack();
            }
        });
    }

    public PartyLectureReportListPresenter newPresenter() {
        return new PartyLectureReportListPresenter();
    }

    /**
     * Requests from onRefresh and onLoadMore pass silent as true, so only the first load from
     * loadRequestParams shows the loading view.
     */
    @Override
    public void showLoadingView(boolean silent) {
        if (silent) {
            return;
        }

        showLoading();
    }

    @Override
    public void hideLoadingView(boolean silent) {
        if (silent) {
            return;
        }

        hideLoading();
    }

    @Override
    public void closePage() {
        back();
    }

    @Override
    public void showMessage(String msg) {
        // Uses the application context and a UI-thread helper, so a message can be shown from a
        // network callback.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, msg);
    }

    @Override
    public void setAdapter(PartyLectureReportListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        // The pull header is closed before the request is sent, so it collapses at once and the
        // new rows arrive later through the adapter.
        listView.stopRefresh();
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        // Going back to page 1 with an empty timeStamp makes the refresh fetch the list from the
        // start, as the first load did.
        page = 1;
        params.put("timeStamp", "");
        params.put("page", String.valueOf(page));
        ((PartyLectureReportListPresenter) presenter).loadReports(page, params, true);
    }

    @Override
    public void onLoadMore() {
        listView.stopLoadMore();
        // Moves to the next page and sends the stored timeStamp with the request, which is silent.
        page += 1;
        params.put("timeStamp", timeStamp);
        params.put("page", String.valueOf(page));
        ((PartyLectureReportListPresenter) presenter).loadReports(page, params, true);
    }

    /**
     * The presenter builds its adapter with this activity as the context, which the adapter also
     * uses to start the detail screen.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
