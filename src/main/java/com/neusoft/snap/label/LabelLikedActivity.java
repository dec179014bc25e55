/*
 * Shows the labels the user has liked in a pull-to-refresh list. loadLikedLabels runs once from
 * onCreate and again on both pull-down refresh and pull-up load-more. Each run shows the loading
 * indicator, gets a token, fetches the liked list with no paging argument and gives a non-empty
 * result to the adapter. Every result path hides the indicator and calls refreshComplete, so the
 * layout leaves its refreshing state whether the fetch succeeds, fails or returns nothing.
 */
package com.neusoft.snap.label;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;

import java.util.List;

public class LabelLikedActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    private LikedLabelAdapter adapter;

    private LabelService labelService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_liked);

        initViews();

        bindListeners();

        loadLikedLabels();
    }

    private void initViews() {
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.activity_lalbe_liked_ptr_layout);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.activity_lalbe_liked_listview);
        adapter = new LikedLabelAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ptrLayout.setLastUpdateTimeRelateObject(this);

        PtrHeaderView header = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        PtrHeaderView footer = new PtrHeaderView(getActivity());
        ptrLayout.setFooterView(footer);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLikedLabels();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // No offset or page value is passed, so load-more requests the same data as a
                // refresh.
                loadLikedLabels();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The ListView is passed in place of the supplied content view, so the default
                // load-more check is made against the list itself.
                return super.checkCanDoLoadMore(frame, listView, footer);
            }
        });
    }

    /**
     * 加载喜欢的标签
     */
    private void loadLikedLabels() {
        // The service is created lazily on the first load and reused by every later refresh.
        if (null == labelService) {
            labelService = new LabelRemoteRepository();
        }

        // The indicator shown here is hidden again in each result callback below; only onStart
        // leaves it alone.
        showLoading();
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                labelService.fetchLikedLabels(token, new LabelService.LikedLabelsCallback() {
                    @Override
                    public void onLoaded(List<LabelLikedVO> data) {
                        hideLoading();
                        ptrLayout.refreshComplete();
                        if (null != data) {
                            // An empty list only shows a toast and leaves the adapter's previous
                            // rows in place. A null list changes nothing apart from ending the
                            // loading state.
                            if (0 == data.size()) {
                                ToastUtils.showToastOnUiThread(getActivity(),
                                        getString(R.string.label_no_liked));
                            } else {
                                adapter.setLabels(data);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        ptrLayout.refreshComplete();
                        // The service's error text is shown to the user as it is.
                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                    }
                });
            }

            @Override
            public void onGetTokenFailed(String msg) {
                hideLoading();
                // A token failure also ends the pull state, so the user can pull again to retry.
                ptrLayout.refreshComplete();
                ToastUtils.showToastOnUiThread(getActivity(),
                        getString(R.string.label_get_failed));
            }

            @Override
            public void onStart() {

            }
        });
    }

}
