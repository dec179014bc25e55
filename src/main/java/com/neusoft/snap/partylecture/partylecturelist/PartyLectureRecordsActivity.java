/*
 * Shows the lecture record list under a summary header and drives paging through the presenter.
 * The activity keeps the current page number and one shared parameter map, and each request path
 * updates that map before calling requestPage. The first load is non-silent, while
 * pull-to-refresh, load-more and the created-lecture event are silent. Results come back through
 * the view methods: showRecordInfo fills the header and saves timeStamp and groupId from a first
 * page, updateLoadMore toggles paging, and onPageLoadFailed rolls the page counter back.
 */
package com.neusoft.snap.partylecture.partylecturelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.meetingcountdetail.MeetingCountDetailActivity;
import com.neusoft.snap.partylecture.contract.PartyLectureRecordView;
import com.neusoft.snap.partylecture.createpartylecture.CreatePartyLectureActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 三会一课列表
 */
public class PartyLectureRecordsActivity extends SnapBaseMvpActivity implements View.OnClickListener, XListView.XListViewListener, PartyLectureRecordView {

    private SnapTitleBar titleBar;
    private TextView sumText;
    private TextView tipText;
    private RelativeLayout createLectureLayout;
    private RelativeLayout countsLayout;
    private XListView listView;
    /**
     * One-based number of the last page requested. onLoadMore increments it before requesting, and
     * onPageLoadFailed rolls it back.
     */
    private int page = 1;
    /**
     * Reused for every request. Each path overwrites timeStamp and page, while groupId and size
     * keep the values set in loadRecords.
     */
    private ConcurrentHashMap<String, String> requestParams = new ConcurrentHashMap<>();
    /**
     * 接口返回的时间戳
     */
    private String timeStamp;

    /**
     * 接口返回的小组id
     */
    private String groupId;
    /**
     * 跳转详情页的图标,当人数为0时不显示详情图标
     */
    private ImageView countDetailIcon;


    @Override
    public BasePresenter createPresenter() {
        return providePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before loadRecords,
        // because loadRecords touches createLectureLayout and the presenter may hand its adapter
        // to listView.
        setContentView(R.layout.activity_party_lecture_list);

        // 初始化View
        initViews();
        // 加载数据
        loadRecords(savedInstanceState);
        // 初始化监听器
        initListeners();
    }

    public void loadRecords(Bundle savedInstanceState) {
        // Only role "2" gets the create entry. Nothing here hides it, so other roles keep the
        // layout's default visibility.
        if (UserPreferences.getInstance().getPartyMemberRole().equals("2")) {
            createLectureLayout.setVisibility(View.VISIBLE);
        }
        // groupId is sent empty on every request because nothing later changes this key; an empty
        // timeStamp marks a first-page request, as in onRefresh.
        requestParams.put("groupId", "");
        requestParams.put("timeStamp", "");
        requestParams.put("page", String.valueOf(page));
        // 拉取数据
        requestParams.put("size", String.valueOf(10));
        ((PartyLectureRecordsPresenter) presenter).requestPage(page, requestParams, false);
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.party_lecture_list_title_bar);
        sumText = (TextView) findViewById(R.id.party_lecture_list_text);
        tipText = (TextView) findViewById(R.id.party_lecture_list_tip_text);
        createLectureLayout = (RelativeLayout) findViewById(R.id.party_lecture_list_recreate_lecture_layout);
        countsLayout = (RelativeLayout) findViewById(R.id.party_lecture_list_counts_layout);
        countDetailIcon = (ImageView) findViewById(R.id.iv_count_detail);
        listView = (XListView) findViewById(R.id.party_lecture_list_all_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until updateLoadMore sees a full page.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PartyLectureRecordsPresenter) presenter).onBackClicked();
            }
        });
        createLectureLayout.setOnClickListener(this);
        countsLayout.setOnClickListener(this);
    }

    public PartyLectureRecordsPresenter providePresenter() {
        return new PartyLectureRecordsPresenter();
    }

    /**
     * Loading when needed
     */
    @Override
    public void showLoadingUnlessSilent(boolean isSilent) {
        // Silent requests (refresh, load more, after creation) skip showLoading and hideLoading
        // entirely.
        if (isSilent) return;
        showLoading();
    }

    /**
     * Hide loading when needed
     */
    @Override
    public void hideLoadingUnlessSilent(boolean isSilent) {
        if (isSilent) return;
        hideLoading();
    }

    /**
     * View: finish the page
     */
    @Override
    public void closePage() {
        back();
    }

    /**
     * show message
     */
    @Override
    public void showMessage(String message) {
        // Shows the message through the application context rather than through this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);
    }

    /**
     * Navigate to create party lecture page
     */
    @Override
    public void navigateToCreateLecture() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreatePartyLectureActivity.class);
        intent.putExtra("meeting_create_flag", false);
        startActivity(intent);
    }

    /**
     * set Adapter
     */
    @Override
    public void setRecordAdapter(PartyLectureRecordAdapter recordAdapter) {
        if (listView != null) {
            listView.setAdapter(recordAdapter);
        }
    }

    /**
     * open count detail page
     */
    @Override
    public void openCountDetail() {
        Intent intent = new Intent();
        intent.putExtra("TEAM_TEAM_ID", groupId);
        intent.putExtra("count_detail_titile", getString(R.string.party_lecture_count_detail_title));
        intent.putExtra("GROUP_TYPE", "course");
        intent.setClass(getActivity(), MeetingCountDetailActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.party_lecture_list_counts_layout:
                // Before a first page has supplied a groupId, tapping the count area does nothing.
                if (TextUtils.isEmpty(groupId))
                    break;
                ((PartyLectureRecordsPresenter) presenter).onCountDetailClicked();
                break;
            case R.id.party_lecture_list_recreate_lecture_layout:
                ((PartyLectureRecordsPresenter) presenter).onCreateClicked();
                break;
        }
    }

    /**
     * Enable load-more only when a full page was returned
     */
    @Override
    public void updateLoadMore(int size) {
        // The threshold of 10 matches the size parameter. For example, 7 records disables
        // load-more, while 10 enables it even when that was the last full page.
        if (size < 10) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onPageLoadFailed(int failedPage) {
        // Undoes the increment from onLoadMore so the same page is requested again. For example,
        // if page 3 fails while page is 3, page becomes 2 and the next load-more asks for 3. A
        // failed page 1, or a stale failure after a refresh has reset page, is left alone.
        if (failedPage > 1 && page == failedPage) {
            page = failedPage - 1;
        }
    }

    @Override
    public void showRecordInfo(PartyLectureRecordResponseInfo responseInfo) {
        String sum = responseInfo.getSum();
        String year = responseInfo.getYear();
        // Saved for the next load-more. The presenter calls this only for page 1, so later pages
        // reuse the first page's timestamp.
        timeStamp = responseInfo.getTimeStamp();
        if (sumText != null) {
            sumText.setText(sum);
        }
        if (tipText != null) {
            String tip = String.format(getString(R.string.party_lecture_count_tip), year);
            tipText.setText(tip);
        }
        groupId = responseInfo.getGroupId();
        // 当人数为0时，不显示详情图标
        if (TextUtils.isEmpty(groupId) || Integer.valueOf(sum) <= 0) {
            countDetailIcon.setVisibility(View.INVISIBLE);
        } else {
            countDetailIcon.setVisibility(View.VISIBLE);
        }
    }

    @UIEventHandler(UIEventType.CreatePartyLectureSuccess)
    public void onEventCreateMeetingSuccess(UIEvent event) {
        // After a lecture is created, page 1 is reloaded silently so the new record and the header
        // totals are refreshed.
        if (presenter != null) {
            listView.stopRefresh();
            page = 1;
            requestParams.put("timeStamp", "");
            requestParams.put("page", String.valueOf(page));
            ((PartyLectureRecordsPresenter) presenter).requestPage(page, requestParams, true);
        }
    }

    @Override
    public void onRefresh() {
        // The pull indicator is stopped at once rather than when the request completes, and the
        // silent request shows no loading either.
        listView.stopRefresh();
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        page = 1;
        requestParams.put("timeStamp", "");
        requestParams.put("page", String.valueOf(page));
        ((PartyLectureRecordsPresenter) presenter).requestPage(page, requestParams, true);
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request; if the request fails, onPageLoadFailed reverts
        // it.
        listView.stopLoadMore();
        page++;
        requestParams.put("timeStamp", timeStamp);
        requestParams.put("page", String.valueOf(page));
        ((PartyLectureRecordsPresenter) presenter).requestPage(page, requestParams, true);
    }

    @Override
    public Activity getHostActivity() {
        // Lets the presenter build the adapter with this activity as its context.
        return this;
    }
}
