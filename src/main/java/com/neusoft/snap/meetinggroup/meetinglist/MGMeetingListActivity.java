/*
 * Screen listing meeting groups, with a count banner and pull-to-refresh. It creates a
 * MeetingListPresenter, wires the title bar, banner and refresh header to it, and starts the first
 * load with the loading dialog. The presenter calls back through the MeetingListView methods to
 * set the adapter, the count text, errors and the refresh state. Group-exit events and new
 * messages of type groupMeeting trigger another load. The banner opens MeetingCountDetailActivity
 * for the team id read from the launching intent.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.MeetingListView;
import com.neusoft.snap.meetinggroup.meetingcountdetail.MeetingCountDetailActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;

public class MGMeetingListActivity extends SnapBaseMvpActivity implements MeetingListView, View.OnClickListener {

    private SnapTitleBar titleBar;

    private RelativeLayout countsLayout;

    private TextView countText;

    private TextView countTipText;

    private PtrClassicFrameLayout ptrLayout;

    private ListView meetingListView;

    private String teamId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Listeners attach to views found by initViews, and initData starts
        // the first load only after the list and refresh layout exist to receive the adapter and
        // refreshComplete.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list_layout);
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public void initViews() {

        titleBar = (SnapTitleBar) findViewById(R.id.meeting_list_title_bar);

        countsLayout = (RelativeLayout) findViewById(R.id.meeting_list_counts_layout);
        countText = (TextView) findViewById(R.id.meeting_list_count_text);
        countTipText = (TextView) findViewById(R.id.meeting_list_count_tip_text);
        // The tip template takes the current four-digit year as its format argument.
        String tip = String.format(getString(R.string.meeting_count_detail_tip), DateUtils.formatNow("yyyy"));
        countTipText.setText(tip);

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.meeting_list_ptr_layout);
        meetingListView = (ListView) findViewById(R.id.meeting_list_meeting_list);
    }

    public void initListeners() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingListPresenter) presenter).onBackClick();
            }
        });

        countsLayout.setOnClickListener(this);

        // The header view is both set as the header and registered as a UI handler, so it follows
        // the pull and refresh states.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        PtrHeaderView header = new PtrHeaderView(getActivity());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        // Pull-to-refresh reloads with true, which showLoading(boolean) treats as silent, so only
        // the pull header shows progress.
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((MeetingListPresenter) presenter).loadList(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // meetingListView is passed in place of the given content view, so the default
                // check runs against the list rather than the frame's content.
                return super.checkCanDoRefresh(frame, meetingListView, header);
            }

            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            // Returning false turns off load-more, because the whole list comes from one request.
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
    }

    /**
     * The team id is read only here and forwarded by openCountDetail. The first load passes false,
     * so the loading dialog is shown.
     */
    public void initData(Bundle savedInstanceState) {
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        ((MeetingListPresenter) presenter).loadList(false);
    }

    public MeetingListPresenter newPresenter() {
        return new MeetingListPresenter();
    }

    /**
     * silent is the presenter's showLoading flag: true for pull-to-refresh, false for the first
     * load and for event-driven reloads.
     */
    @Override
    public void showLoading(boolean silent) {
        if (silent) {
            return;
        }

        showLoading();
    }

    @Override
    public void hideLoading(boolean silent) {
        if (silent) {
            return;
        }

        hideLoading();
    }

    @Override
    public void closePage() {
        back();
    }

    @Override
    public void showError(String e) {
        // The toast goes through the application context rather than this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, e);
    }

    @Override
    public void showMeetingCount(String text) {
        if (countText != null) {
            countText.setText(text);
        }
    }


    @Override
    public void openCountDetail() {
        Intent intent = new Intent();
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("count_detail_titile", getString(R.string.meeting_count_detail_title));
        intent.putExtra("GROUP_TYPE", "meeting");
        intent.setClass(getActivity(), MeetingCountDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void showMeetingList(MeetingListAdapter adapter) {
        if (meetingListView != null) {
            meetingListView.setAdapter(adapter);
        }
    }

    @Override
    public void refreshComplete() {
        ptrLayout.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_list_counts_layout) {
            ((MeetingListPresenter) presenter).onCountDetailClicked();
        }
    }


    /**
     * Reloads with the dialog whenever a group-exit event arrives; the event's data is not read.
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void onEventDismissMeetingSuccess(UIEvent event) {
        if (presenter != null) {
            ((MeetingListPresenter) presenter).loadList(false);
        }
    }


    /**
     * Only new messages whose message_type is groupMeeting cause a reload; any other type is
     * ignored.
     */
    @UIEventHandler(UIEventType.NewGroupMsg)
    public void onEventNewGroupMsg(UIEvent event) {

        String type = (String) event.getData("message_type");
        if ("groupMeeting".equals(type)) {
            if (presenter != null) {
                ((MeetingListPresenter) presenter).loadList(false);
            }
        }
    }

    /**
     * The presenter builds MeetingListAdapter with this activity as its context, which the adapter
     * uses to start activities from row and header clicks.
     */
    @Override
    public Activity getHostActivity() {
        return this;
    }
}
