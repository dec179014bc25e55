/*
 * Shows expert groups in a pinned-header list with pull-to-refresh, backed by ExpertListPresenter
 * and ExpertListAdapter. onCreate inflates the layout, finds the views, attaches the listeners,
 * then creates the adapter and asks the presenter for data. The presenter sends results back
 * through showExpertList, which hands them to the adapter, and through the toast and loading
 * methods, which map onto the base activity's helpers.
 */
package com.neusoft.snap.contact.expert;

import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;

import java.util.List;

/**
 * 专家列表界面V 显示专家数据
 */
public class ExpertListActivity extends SnapBaseMvpActivity implements ExpertContract.ExpertView {

    private SnapTitleBar titleBar;

    private PinnedHeaderListView expertListView;

    private PtrClassicFrameLayout ptrLayout;

    private ExpertListAdapter adapter;

    @Override
    public com.neusoft.androidlib.mvp.BasePresenter createPresenter() {
        // Returns a new ExpertListPresenter; initData and the refresh handler cast the inherited
        // presenter field back to that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_list);
        // The order matters: the listeners need titleBar and ptrLayout from initViews, and the
        // adapter must exist before loading so showExpertList has somewhere to put the data.
        initViews();
        initListeners();
        // The saved state is passed along but not read; every creation loads a fresh list.
        initData(savedInstanceState);
    }

    public ExpertListPresenter newPresenter() {
        return new ExpertListPresenter();
    }

    public void initData(Bundle savedInstanceState) {
        adapter = new ExpertListAdapter(getActivity());
        expertListView.setAdapter(adapter);
        ((ExpertListPresenter) presenter).loadExperts();
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        expertListView = (PinnedHeaderListView) findViewById(R.id.expert_list_view);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_layout);
        // Ties the header's "last updated" time to this activity.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrHeaderView header = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        // A footer is installed, but load-more never triggers because checkCanDoLoadMore returns
        // false.
        PtrHeaderView footer = new PtrHeaderView(getActivity());
        ptrLayout.setFooterView(footer);
    }

    public void initListeners() {
        // 返回按钮
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });

        // 设置下拉刷新事件
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((ExpertListPresenter) presenter).loadExperts();
                // The refresh is marked complete right after the request starts, not when the data
                // arrives, so the header collapses while loading continues.
                frame.refreshComplete();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Returning false turns off load-more, which is why onLoadMoreBegin is empty.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key and the title-bar button both go through exitPage, so the exit behaviour
        // stays the same either way.
        exitPage();
    }

    public void exitPage() {
        finish();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToastOnUiThread(getActivity(), message);
    }

    @Override
    public void showExpertList(List<ExpertGroupVO> list) {
        adapter.setData(list);
    }

    @Override
    public void showLoading(boolean showToast) {
        // The flag is ignored; both loading methods map to the base activity's no-argument
        // versions.
        showLoading();
    }

    @Override
    public void hideLoading(boolean showToast) {
        hideLoading();
    }

}
