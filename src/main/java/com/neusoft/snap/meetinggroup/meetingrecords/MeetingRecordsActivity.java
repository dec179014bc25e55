/*
 * Displays a group's meeting records with a type filter and pull-to-refresh, acting as the view
 * for MeetingRecordsPresenter. onCreate binds the views, reads the team and creator ids from the
 * intent, starts the first load and then wires the listeners. Every filter choice, refresh or
 * created-meeting event calls loadRecords with the current classifyType. The presenter hands back
 * the list adapter through showRecordItem and each response through showRecords, which updates the
 * count, the year tip, the third filter label and the recreate button.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.CalendarHelper;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.yongchun.library.utils.ScreenUtils;

/**
 * 会议记录Activity
 */

public class MeetingRecordsActivity extends SnapBaseMvpActivity implements View.OnClickListener, MeetingContract.MeetingRecordsView
{
    /** 标题栏 */
    private View titleBar;

    /** 选择提示 */
    private TextView selectTv;

    /** back */
    private ImageView backIv;

    /** 刷新控件 */
    private PtrClassicFrameLayout ptrLayout;

    /** 事件内容文本 */
    private TextView contentTv;

    /**
     * Shows the meeting count tip, formatted with the year from the response.
     */
    private TextView tipTv;

    /** 重建会议按钮 */
    private RelativeLayout recreateLayout;

    /** 详情列表 */
    private ListView listView;

    /** 筛选弹窗 */
    private PopupWindow typePopup;
    private TextView allTypeTv;
    private TextView sanhuiTypeTv;
    private TextView zuzhiTypeTv;
    private TextView minzhuTypeTv;

    /**
     * 会议类型（筛选）
     */
    private String classifyType;

    /** 创建人id */
    private String creatorId;

    /**
     * Three-meeting type from the latest response. It is null until a load succeeds, and is then
     * used both as the classify type of the third filter option and as the type passed to the
     * create screen.
     */
    private String meetType;

    /**
     * Group id from the TEAM_TEAM_ID extra. It is sent with every load and passed on to the create
     * screen.
     */
    private String teamId;

    @Override
    public BasePresenter createPresenter()
    {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_detail);
        initViews();
        // classifyType has not been assigned yet, so the first load runs with a null filter.
        initData(savedInstanceState);
        initListeners();
    }

    public void initData(Bundle savedInstanceState) {
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        creatorId = getIntent().getStringExtra("creatorId");
        ((MeetingRecordsPresenter) presenter).loadRecords(teamId, classifyType, creatorId,false);

    }

    public void initViews() {
        titleBar = findViewById(R.id.meeting_group_detail_title_bar);
        selectTv = (TextView) findViewById(R.id.meeting_group_detail_select_tv);
        backIv = (ImageView) findViewById(R.id.meeting_group_detail_back_iv);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.meeting_group_detail_ptr_layout);
        contentTv = (TextView) findViewById(R.id.meeting_group_detail_text);
        tipTv = (TextView) findViewById(R.id.meeting_group_detail_tip_text);
        recreateLayout = (RelativeLayout) findViewById(R.id.meeting_group_detail_recreate_meeting_layout);
        listView = ((ListView) findViewById(R.id.meeting_group_detail_all_list));

        //筛选弹窗
        initTypePopup();
    }

    private void initTypePopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.meet_record_type_choose, null);
        // Measuring now gives the content a measured width before the popup is ever shown, which
        // the select click needs to center it.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        typePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        // A background drawable is set together with outside touch, so that touching outside the
        // popup closes it.
        typePopup.setBackgroundDrawable(new ColorDrawable());

        allTypeTv = (TextView) popupView.findViewById(R.id.meet_record_type_all);
        sanhuiTypeTv = (TextView) popupView.findViewById(R.id.meet_record_type_sanhui);
        zuzhiTypeTv = (TextView) popupView.findViewById(R.id.meet_record_type_zuzhi);
        minzhuTypeTv = (TextView) popupView.findViewById(R.id.meet_record_type_minzhu);
    }

    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingRecordsPresenter) presenter).onBackClicked();
            }
        });
        selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //计算弹窗的位置（居中上，标题栏下）
                int x = ScreenUtils.getScreenWidth(MeetingRecordsActivity.this) / 2 - typePopup.getContentView().getMeasuredWidth() / 2;
                // For example, on a 1080-pixel-wide screen with a 400-pixel popup, x is 540 - 200
                // = 340, which centers the popup below the title bar when the bar starts at the
                // left screen edge.
                typePopup.showAsDropDown(titleBar, x, 0);
            }
        });
        // The four filter options and the recreate button share the onClick handler below.
        allTypeTv.setOnClickListener(this);
        sanhuiTypeTv.setOnClickListener(this);
        minzhuTypeTv.setOnClickListener(this);
        zuzhiTypeTv.setOnClickListener(this);
        recreateLayout.setOnClickListener(this);

        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrHeaderView defaultHeaderView = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(defaultHeaderView);
        ptrLayout.addPtrUIHandler(defaultHeaderView);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                ((MeetingRecordsPresenter) presenter).loadRecords(teamId, classifyType,creatorId,true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull-down may start is decided from the list view's scroll position
                // rather than from the content view passed in.
                return super.checkCanDoRefresh(frame, listView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Load-more is turned off, so onLoadMoreBegin stays empty.
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
            }
        });
    }

    public MeetingRecordsPresenter newPresenter() {
        return new MeetingRecordsPresenter();
    }

    @Override
    public void showLoadingIndicator(boolean cancelable) {
        // The presenter passes true for pull-to-refresh loads, so only other loads show the
        // blocking loading view.
        if (cancelable) {
            return;
        }
        showLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void hideLoadingIndicator(boolean cancelable) {
        // Mirrors showLoadingIndicator, so a refresh load never hides a loading view it did not
        // show.
        if (cancelable) {
            return;
        }
        hideLoading();
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, errorMsg);
    }

    @Override
    public void openCreateMeeting() {
        //创建会议跳转
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreateMeetingGroupActivity.class);
        // Passes a false create flag, the team id and meetType, which is still null if no load has
        // succeeded yet.
        intent.putExtra("meeting_create_flag", false);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("MEET_TYPE_EXTRA", meetType);
        startActivity(intent);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void showRecordItem(MeetingRecordAdapter meetingRecordAdapter) {
        // The presenter calls this when it creates its adapter, which happens once per presenter.
        if (listView != null) {
            listView.setAdapter(meetingRecordAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // An empty classifyType selects all meetings, while "5" and "4" select the two fixed
        // types.
        switch (v.getId()) {
            case R.id.meeting_group_detail_recreate_meeting_layout:
                ((MeetingRecordsPresenter) presenter).onCreateMeetingClicked();
                break;
            case R.id.meet_record_type_all:
                selectTv.setText("全部会议");
                classifyType = "";
                break;
            case R.id.meet_record_type_minzhu:
                selectTv.setText("民主生活会");
                classifyType = "5";
                break;
            case R.id.meet_record_type_sanhui:
                selectTv.setText(sanhuiTypeTv.getText());
                // Uses the type reported by the last response, so this option filters by whatever
                // three-meeting type that group has.
                classifyType = meetType;
                break;
            case R.id.meet_record_type_zuzhi:
                selectTv.setText("组织生活会");
                classifyType = "4";
                break;
            default:
                break;
        }
        // Runs after every branch, including the recreate button, so that click also reloads the
        // list with the unchanged filter.
        typePopup.dismiss();
        ((MeetingRecordsPresenter) presenter).loadRecords(teamId, classifyType, creatorId,false);
    }

    @Override
    public void refreshComplete() {
        ptrLayout.refreshComplete();
    }

    @Override
    public void showRecords(MeetingRecordResponseInfo meetingRecordResponseInfo) {
        // Runs after each successful load, so meetType and the third option's label follow the
        // latest response.
        meetType = meetingRecordResponseInfo.getThreeMeetingType();

        String typeName = CalendarHelper.getMeetingTypeName(meetType);
        // When the type has no name, the selector loses its drawable and stops responding to
        // clicks, so the filter popup can no longer be opened.
        if (TextUtils.isEmpty(typeName)) {
            selectTv.setCompoundDrawables(null,null,null,null);
            selectTv.setClickable(false);
        } else {
            sanhuiTypeTv.setText(typeName);
        }

        String sum = meetingRecordResponseInfo.getSum();
        String year = meetingRecordResponseInfo.getYear();
        String creatorId = meetingRecordResponseInfo.getCreatorId();
        // For example, "u1,u2" becomes ["u1", "u2"], and each entry is checked below against the
        // current user id.
        String[] adminId = meetingRecordResponseInfo.getAdminUserIds().split(",");

        if (contentTv != null) {
            contentTv.setText(sum);
        }

        if (tipTv != null) {
            String tip = String.format(getString(R.string.meeting_count_detail_tip), year);
            tipTv.setText(tip);
        }
        if (recreateLayout != null) {
            String userId = UserProfileManager.getInstance().getUserId();
            // This creatorId comes from the response, not from the intent. The creator and every
            // listed admin see the recreate button. Nothing here hides it again, so once shown it
            // stays visible across later loads.
            if (!userId.equals(creatorId)){
                boolean isAdmin = false;
                for (String a : adminId) {
                    if (userId.equals(a)) {
                        isAdmin = true;
                        break;
                    }
                }
                if (isAdmin) {
                    recreateLayout.setVisibility(View.VISIBLE);
                }
            }else{
                recreateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @UIEventHandler(UIEventType.CreateMeetingSuccess)
    public void onEventCreateMeetingSuccess(UIEvent uiEvent)
    {
        // Reloads with the current filter after a meeting is created so that the new record
        // appears. The reload is skipped while no presenter is set.
        if (presenter != null) {
            ((MeetingRecordsPresenter) presenter).loadRecords(teamId, classifyType,creatorId,false);
        }
    }
}
