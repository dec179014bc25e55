/*
 * Lists the meeting types the user may create, fetched from the server, with pull-to-refresh.
 * onCreate binds the views and the refresh header, installs the back and refresh listeners, and
 * then initData attaches an empty MeetingEntryAdapter. If the network is available, it calls
 * loadEntries. loadEntries serves both the first load and every pull: on code 0 it parses the
 * "body" array into entries and hands them to the adapter, and otherwise it toasts the server's
 * "msg". onFinish ends the pull animation and hides the loading indicator.
 */
package com.neusoft.snap.meetinggroup.createmeetingentry;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeetingEntryActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private PtrFrameLayout refreshLayout;
    /** 展示会议类型入口的ListView */
    private ListView entryListView;

    private MeetingEntryAdapter entryAdapter;

    /**
     * Replaced by a new list on each successful parse; the adapter copies the contents into its
     * own list rather than keeping this one.
     */
    private List<MeetingEntryInfo> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting_entry_layout);
        initViews();
        initListeners();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.create_meeting_entry_title_bar);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.create_meeting_entry_refresh_layout);
        // The header is registered both as the view and as a UI handler, so it can follow the pull
        // and refresh state.
        PtrHeaderView header = new PtrHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        entryListView = (ListView) findViewById(R.id.create_meeting_entry_all_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter is attached before the network check, so the list exists, though empty, even
        // offline.
        entryAdapter = new MeetingEntryAdapter(getActivity());
        entryListView.setAdapter(entryAdapter);
        // Offline, the list stays empty and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(SnapApplication.appContext, R.string.network_error);
            return;
        }

        // 获取会议各个入口类型
        loadEntries();
    }

    /**
     * 获取会议各个入口类型
     */
    private void loadEntries() {
        RequestHelper.getRaw(ImUrls.getThreeMeetingUrl(), new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int i, JSONObject response) {
                // A missing or non-numeric code reads as -1 and takes the failure branch.
                int code = JsonUtils.getInt(response, "code", -1);
                if (code == 0) {
                    try {
                        // If "body" is missing, getJSONArray throws before the assignment, so the
                        // previous entries and rows stay.
                        entries = JsonUtils.fromJsonList(response.getJSONArray("body").toString(), MeetingEntryInfo.class);
                        // An empty body does not clear the adapter, so rows from an earlier load
                        // stay visible.
                        if (!entries.isEmpty()) {
                            entryAdapter.setEntries(entries);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 返回不成功取msg提示信息
                    String msg = JsonUtils.getString(response, "msg");
                    ToastUtils.showToastOnUiThread(getActivity(), msg);
                }
            }

            @Override
            public void onFinish() {
                // Called after both success and error responses, so the pull animation stops
                // either way.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), StringResources.getString(R.string.request_error));
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // 标题栏返回
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            /**
             * 刷新
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull calls loadEntries directly, without the network check that initData does
                // first.
                loadEntries();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting entries to null drops this screen's list; the adapter's own copy is untouched.
        if (entries != null) {
            entries.clear();
            entries = null;
        }

    }
}
