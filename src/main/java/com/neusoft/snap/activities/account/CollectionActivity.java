/*
 * Shows the user's saved collection items in a pull-to-refresh list with load-more paging. A
 * refresh clears the cursor and loads the first page, which replaces the list. Load-more sends the
 * time of the last item held and appends what comes back. Every reply, and the no-network case,
 * ends the header or footer animation. Editing a collection remark through a UI event triggers a
 * full refresh.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.CollectionAdapter;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏页面
 */
public class CollectionActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;

    private CollectionAdapter adapter;

    /**
     * Paging cursor: the time of the last item in collectionList, or 0 when there is nothing to
     * page from.
     */
    private long lastTime;
    /**
     * Replaced by the parsed first page on a refresh and extended on load-more; the adapter is
     * handed this same list after each success.
     */
    private List<CollectionResponse> collectionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initViews();
        bindListeners();

        refresh();
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // A cursor of 0 makes loadCollections send no "time" parameter, which requests the first
        // page and tells onSuccess to replace the list.
        lastTime = 0;
        loadCollections(0);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ties the header's "last updated" display to this activity.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrHeaderView header = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);

        // 加载更多的底部布局
        PtrHeaderView footer = new PtrHeaderView(getActivity());
        ptrLayout.setFooterView(footer);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadCollections(lastTime);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Passes the ListView instead of the given content view, so refresh and load-more
                // start based on the list's own scroll position.
                return super.checkCanDoLoadMore(frame, listView, header);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, listView, header);
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.collection_title_bar);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.collection_ptr_layout);
        listView = (ListView) findViewById(R.id.collection_listview);

        adapter = new CollectionAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载收藏列表
     * @param time 上次加载的时间戳
     */
    private void loadCollections(final long time) {
        // Ends the refresh animation even when no request is sent; otherwise the pull gesture
        // would stay stuck in its loading state.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            ptrLayout.refreshComplete();
            return;
        }

        RequestParams params = new RequestParams();
        // Only a positive cursor is sent, e.g. lastTime 1700 gives "time"=1700, while 0 sends an
        // empty parameter set.
        if (time > 0) {
            params.put("time", time);
        }

        RequestHelper.postWithTenantParam(ImUrls.getCollectionListUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Called in both success and failure so the header or footer always returns to
                // rest.
                ptrLayout.refreshComplete();

                try {
                    String code = response.getString("code");
                    if (TextUtils.equals(code, "0")) {
                        List<CollectionResponse> tempList = JsonUtils.fromJsonList(response.getString("result"), CollectionResponse.class);
                        // A null parse result means no more data and leaves the list and cursor as
                        // they were; an empty list instead goes through and resets the cursor to
                        // 0.
                        if (tempList != null) {
                            // Uses the time this request was made with, not the current lastTime,
                            // to decide between appending a page and replacing the list.
                            if (time > 0) {
                                collectionList.addAll(tempList);
                            } else {
                                collectionList = tempList;
                            }

                            if (collectionList.size() > 0) {
                                // The next load-more continues from this item's time, e.g. after
                                // items with times 30, 20, 10 it sends 10.
                                lastTime = collectionList.get(collectionList.size() - 1).time;
                            } else {
                                lastTime = 0;
                            }

                            adapter.setItems(collectionList);
                        } else {
                            ToastUtils.showToastOnUiThread(CollectionActivity.this, getString(R.string.no_more_data));// 暂无更多数据
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(CollectionActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ptrLayout.refreshComplete();

                ToastUtils.showToastOnUiThread(CollectionActivity.this, getString(R.string.collection_failed));// 收藏列表加载失败
            }
        });
    }

    /**
     * 用户编辑了收藏信息的备注
     * 刷新收藏列表
     * @param event UI事件
     */
    @UIEventHandler(UIEventType.EditCollectRemark)
    public void eventOnEditCollectRemark(UIEvent event) {
        refresh();
    }
}
