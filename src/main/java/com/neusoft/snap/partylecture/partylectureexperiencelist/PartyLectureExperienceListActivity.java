/*
 * Shows a paged list of lecture records for one team. onCreate sets the layout, wires the
 * pull-to-refresh list, builds the query map and asks the presenter for page 1, then installs the
 * back handler. Paging state lives in pageNumber and the queryParams map, which each later reload
 * rewrites before calling the presenter with isRefresh true. Only the first load passes false,
 * which is what brings up the loading dialog. A lecture-creation event resets to page 1 the same
 * way a pull refresh does.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.partylecture.view.PartyLectureExperienceListView;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主题党日活动记录列表Activity
 */

public class PartyLectureExperienceListActivity extends SnapBaseMvpActivity implements XListView.XListViewListener,
        PartyLectureExperienceListView {
    /**标题栏*/
    private SnapTitleBar titleBar;
    /**列表*/
    private XListView listView;
    private String teamId;
    /**
     * Starts at 1 and is reset to 1 on refresh or on the creation event; only onLoadMore increases
     * it.
     */
    private int pageNumber = 1;
    /** 最后的一页的时间戳 */
    private String lastTimeStamp;
    /**拼接请求Url中的参数*/
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the title bar and list. initViews must
        // run before initData, whose first load hands the adapter to listView.
        setContentView(R.layout.activity_party_lecture_experience_list_layout);

        // 初始化View
        initViews();

        // 初始化数据
        initData(savedInstanceState);

        // 初始化监听器
        initListeners();
    }

    /**
     * 初始化数据
     */
    public void initData(Bundle savedInstanceState) {
        // The team id comes from the TEAM_TEAM_ID extra.
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        // ConcurrentHashMap rejects null values, so a missing team id is sent as an empty string;
        // every value put into this map must be non-null.
        queryParams.put("groupId", teamId == null ? "" : teamId);
        queryParams.put("timeStamp", "");
        queryParams.put("page", String.valueOf(pageNumber));
        // Page size is fixed at 10 and sent as text. The first request therefore carries groupId,
        // timeStamp "", page "1" and size "10".
        queryParams.put("size", String.valueOf(10));
        ((PartyLectureExperienceListPresenter) presenter).loadList(pageNumber, queryParams, false);
    }

    /**
     * TitleBar初始化
     */
    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.party_lecture_list_title_bar);
        listView = (XListView) findViewById(R.id.party_lecture_experience_all_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Pull refresh is on, while pull-to-load and auto-load are switched off.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        // The refresh label starts at the screen's creation time and is updated on each pull
        // refresh.
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
    }

    /**
     * 监听器初始化
     */
    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PartyLectureExperienceListPresenter) PartyLectureExperienceListActivity.this.presenter).goBack();
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // createPresenter delegates to the public newPresenter, so a subclass can supply another
        // presenter by overriding it.
        return newPresenter();
    }

    public PartyLectureExperienceListPresenter newPresenter() {
        return new PartyLectureExperienceListPresenter();
    }

    /**加载请求开始时回调*/
    @Override
    public void onLoadStart(boolean isRefresh) {
        // A refresh load adds nothing here. Only a non-refresh load, which in this class is the
        // first one, shows the loading dialog.
        if (isRefresh) {

        } else {
            // 显示等待框
            showLoading();
        }
    }
    /**数据加载结束时回调*/
    @Override
    public void onLoadFinish(boolean isRefresh) {
        // Mirrors onLoadStart, so the dialog hidden is the one a first load showed.
        if (isRefresh) {

        } else {
           // 取消等待框
            hideLoading();
        }

    }
    /**关闭view*/
    @Override
    public void closeView() {
        back();
    }
    /**显示错误消息的接口回调*/
    @Override
    public void showMessage(String msg) {
        // Uses the application context, so the toast does not hold on to this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, msg);
    }

    /**设置列表的适配器*/
    @Override
    public void setListAdapter(PartyLectureExperienceAdapter adapter) {
        if (null != listView) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * 党课创建的事件回调
     */
    @UIEventHandler(UIEventType.CreatePartyLectureSuccess)
    public void onEventCreateMeetingSuccess(UIEvent uiEvent) {
        // Reloads only once a presenter exists; groupId and size keep the values set in initData.
        if (null != presenter) {
            // 停止刷新
            listView.stopRefresh();
            pageNumber = 1;
            queryParams.put("timeStamp", "");
            queryParams.put("page", String.valueOf(pageNumber));
            ((PartyLectureExperienceListPresenter) presenter).loadList(pageNumber, queryParams, true);
        }
    }

    /**
     * 下拉刷新的事件回调
     */
    @Override
    public void onRefresh() {
         // 停止刷新
         listView.stopRefresh();

         listView.setRefreshTime(DateUtils.formatDateTime(new Date()));

         // Resetting timeStamp to "" and page to "1" makes the request match the first one, apart
         // from isRefresh.
         pageNumber = 1;
         queryParams.put("timeStamp", "");
         queryParams.put("page", String.valueOf(pageNumber));
         ((PartyLectureExperienceListPresenter) presenter).loadList(pageNumber, queryParams, true);
    }
    /**
     * 加载更多的事件回调
     */
    @Override
    public void onLoadMore() {
        // 停止加载更多
        listView.stopLoadMore();

        // Each load-more asks for the next page, for example 1 then 2, sending lastTimeStamp as
        // the time stamp.
        pageNumber++;
        queryParams.put("timeStamp", lastTimeStamp);
        queryParams.put("page", String.valueOf(pageNumber));
        ((PartyLectureExperienceListPresenter) presenter).loadList(pageNumber, queryParams, true);
    }

    /**
     * 获取当前Activity
     */
    @Override
    public Activity getActivity() {
        // Lets the presenter build its adapter with this activity as the context.
        return this;
    }
}
