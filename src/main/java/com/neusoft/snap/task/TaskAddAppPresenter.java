/*
 * Drives the add-app screen: handleIntent reads the root and tenant ids, creates the adapter on
 * the host activity, shows it and requests the list. Each fetch callback first checks that the
 * view is still attached. onDestroy cancels any pending request and releases the adapter, which
 * may broadcast that the apps changed.
 */
package com.neusoft.snap.task;

import android.content.Intent;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskAddAppPresenter extends BasePresenter<TaskAddAppContract.AddAppView> {
    private RequestHandle request;
    /**
     * page is not changed anywhere here, so only the first page of up to 100 apps is ever
     * requested.
     */
    private int page = 1;
    private AppListRepository fetcher;
    private String rootId;
    private String tenantId;
    private AppListAdapter adapter;

    public TaskAddAppPresenter() {
        fetcher = new AppListFetcher();
    }

    public void onBackClicked() {
        getView().close();
    }

    /**
     * Needs an attached view, since it asks the view for the host activity and hands it the
     * adapter.
     */
    public void handleIntent(Intent intent) {
        this.rootId = intent.getStringExtra("add_app_root_id");
        this.tenantId = intent.getStringExtra("tenant_id");
        adapter = new AppListAdapter(getView().getHostActivity(), rootId);
        getView().showAppList(adapter);
        loadAppList();
    }

    public void loadAppList() {
        String currentUserName = UserProfileManager.getInstance().getCurrentUser().getUserId();
        // ConcurrentHashMap rejects null values, so a missing add_app_root_id or tenant_id extra
        // makes put throw NullPointerException.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("rootId", rootId);
        params.put("tenantId", tenantId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(100));
        params.put("username", currentUserName);
        this.request = fetcher.fetchAppList(params, new AppListRepository.AppListCallback() {

            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                getView().showLoading(false);
            }

            @Override
            public void onError(String msg) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
                getView().showToast(msg);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
            }

            @Override
            public void onSuccess(List<AppItem> data) {
                if (!isViewAttached()) {//已销毁
                    return;
                }
                getView().hideLoading(false);
                adapter.setData(data);
            }
        });
    }

    @Override
    public void onDestroy() {
        // request is null when the fetcher returned early for lack of network.
        if(request != null){
            request.cancel(true);
        }
        if(adapter != null){
            adapter.release();
            // Nulling the adapter keeps a repeated onDestroy from releasing it twice.
            adapter = null;
        }
    }
}
