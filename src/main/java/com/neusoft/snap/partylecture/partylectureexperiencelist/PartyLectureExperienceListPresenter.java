/*
 * Connects the record list screen to its model. loadList checks connectivity, creates the list
 * adapter on first use and hands it to the view, then runs the model request. The model's
 * callbacks become loading-state changes, error toasts and adapter updates. Every callback returns
 * early once the view is detached. onDestroy cancels the latest request and releases the adapter.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.partylecture.view.PartyLectureExperienceListView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 说明：党课记录页面presenter
 */

public class PartyLectureExperienceListPresenter extends BasePresenter<PartyLectureExperienceListView> {
    /** 请求Model */
    private PartyLectureExperienceListModel model;
    /** 请求 */
    private RequestHandle request;
    /** 列表Adapter */
    private PartyLectureExperienceAdapter adapter;

    /**
     * 构造函数
     */
    public PartyLectureExperienceListPresenter() {
        // This is the only assignment of model; it is never cleared.
        model = new PartyLectureExperienceListModelImpl();
    }

    /**
     * 释放资源，请求和adapter都要释放
     */
    @Override
    public void onDestroy() {
        //  释放网络请求
        if (request != null) {
            // Cancellation runs before the adapter is released. Nulling the adapter makes a late
            // onSuccess skip its update.
            request.cancel(true);
            request = null;
        }

        // 释放Adapter
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * 退出Activity
     */
    public void goBack() {
        getView().closeView();
    }

    /**
     * 加载列表内容
     * @param isRefresh    是否下拉刷新
     */
    public void loadList(int pageNumber, ConcurrentHashMap<String, String> queryParams, final boolean isRefresh) {
        // 判断网络是否连接
        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network only the message shows; neither onLoadStart nor onLoadFinish is
            // called, so no loading dialog is left open.
            getView().showMessage(StringResources.getString(R.string.network_error));
            return;
        }
        // 列表的adapter
        if (null == adapter) {
            // The adapter is built once with the view's activity as its context, then reused by
            // later pages and refreshes.
            adapter = new PartyLectureExperienceAdapter(getView().getActivity());
            // 设置adapter
            getView().setListAdapter(adapter);
        }
        // The new handle replaces request, so onDestroy cancels only the latest load.
        if (null != model) {
            // 调用请求接口
            request = model.loadList(queryParams, new PartyLectureExperienceListModel.ListCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        getView().onLoadStart(isRefresh);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        // When an error is followed by finish, onLoadFinish runs both in onError
                        // and here, so the view must accept repeated calls.
                        getView().onLoadFinish(isRefresh);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        getView().onLoadFinish(isRefresh);

                        // 显示错误消息
                        getView().showMessage(errMsg);
                    }
                }

                @Override
                public void onSuccess(PartyLectureExperienceListInfo partyLectureExperienceListInfo) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Each successful reply replaces the adapter's items with that reply's
                    // meetings, so page 2 shows only page 2's records. A reply without meetings
                    // leaves the list as it was.
                    if (null != adapter && null != partyLectureExperienceListInfo.meetings) {
                        adapter.items.clear();
                        adapter.items.addAll(partyLectureExperienceListInfo.meetings);
                        // items is written directly through package access, so
                        // notifyDataSetChanged must follow for the list to redraw.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
