/*
 * Screen that shows the add-app list and forwards user actions to its presenter. onCreate inflates
 * the layout, finds the views, wires the back button and then hands the launching intent to the
 * presenter. The presenter builds the adapter, passes it back through showAppList and starts
 * loading.
 */
package com.neusoft.snap.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;

public class TaskAddAppActivity extends
        SnapBaseMvpActivity implements TaskAddAppContract.AddAppView {

    private SnapTitleBar titleBar;
    private ListView listView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_add_app_activity_layout);

        // Order matters: the listeners need titleBar, and handleIntent calls showAppList, which
        // skips setting the adapter if listView is still null.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public TaskAddAppPresenter newPresenter() {
        return new TaskAddAppPresenter();
    }

    /**
     * The cast holds because createPresenter returns a TaskAddAppPresenter.
     */
    public void initData(Bundle savedInstanceState) {
        ((TaskAddAppPresenter) this.presenter).handleIntent(getIntent());
    }

    public void initViews() {
        this.titleBar = (SnapTitleBar) findViewById(R.id.activity_task_add_app_title_bar);
        this.listView = (ListView) findViewById(R.id.activity_task_add_app_listView);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TaskAddAppPresenter) TaskAddAppActivity.this.presenter).onBackClicked();
            }
        });
    }

    /**
     * The progress-bar flag is ignored; both variants use the base activity's loading indicator.
     */
    @Override
    public void showLoading(boolean isShowCircleProgressBar) {
        showLoading();
    }

    @Override
    public void hideLoading(boolean isHideCircleProgressBar) {
        hideLoading();
    }

    @Override
    public void close() {
        back();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void showAppList(AppListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void showToast(String message) {
        // Uses the application context rather than the activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);
    }
}
