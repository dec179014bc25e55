/*
 * Hosts the meeting sign-in member list. On creation it looks up its views and reads the meeting
 * ID and the total and signed counts from the launching intent. It shows the counts in the title
 * and hands the meeting ID to the presenter, which loads members and pushes an adapter back
 * through showMembers. Taps on the two tab layouts and on the title bar's back area go to the
 * presenter, which calls back into the highlight and close methods. On destroy the presenter is
 * torn down, so a pending request is cancelled.
 */
package com.neusoft.snap.activities.meetingsign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;

public class MeetingSignMembersActivity extends SnapBaseMvpActivity
        implements View.OnClickListener,
        MeetingSignContract.MeetingSignView {

    private SnapTitleBar titleBar;

    private TextView allMembersText;

    private TextView unsignedMembersText;

    private ListView membersList;

    private LinearLayout allMembersLayout;

    private LinearLayout unsignedMembersLayout;

    public MeetingSignMembersPresenter newPresenter() {
        return new MeetingSignMembersPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sign_layout);
        // Order matters: views must be found before listeners are attached, and initData must run
        // last because it sets the title on titleBar and presenter.init immediately calls
        // showMembers.
        initViews();
        bindListeners();
        initData(savedInstanceState);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void showProgress(boolean pullDownRefresh) {
        // Both refresh modes use the base activity's single loading indicator.
        showLoading();
    }

    @Override
    public void hideProgress(boolean pullDownRefresh) {
        hideLoading();
    }

    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();

        //获取会议的ID
        String meetingId = intent.getStringExtra("TEAM_TEAM_ID");

        //获取已经签到的会议成员个数
        int signedMembers = intent.getIntExtra("signed_members", 0);

        //获取会议总人数
        int allMembers = intent.getIntExtra("all_members", 0);

        // The total is passed before the signed count, so with 10 members and 4 signed the
        // arguments are (10, 4); a missing extra falls back to 0.
        String title = String.format(getString(R.string.meeting_sign_title), allMembers, signedMembers);
        titleBar.setTitle(title);

        ((MeetingSignMembersPresenter) presenter).init(meetingId);
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_sign_title_bar);
        allMembersText = (TextView) findViewById(R.id.meeting_sign_all_members_text);
        unsignedMembersText = (TextView) findViewById(R.id.meeting_sign_unsigned_members_text);
        membersList = (ListView) findViewById(R.id.meeting_sign_members_list);
        allMembersLayout = (LinearLayout) findViewById(R.id.meeting_sign_all_members_layout);
        unsignedMembersLayout = (LinearLayout) findViewById(R.id.meeting_sign_unsigned_members_layout);
    }

    public void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingSignMembersPresenter) presenter).onBackClicked();
            }
        });

        allMembersLayout.setOnClickListener(this);
        unsignedMembersLayout.setOnClickListener(this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void close() {
        back();
    }

    @Override
    public void showMembers(MeetingSignMembersAdapter adapter) {
        if (membersList != null) {
            membersList.setAdapter(adapter);
        }
    }

    @Override
    public void highlightAllTab() {
        if (allMembersText != null) {
            // Highlighting swaps the two colors between the tab labels, and highlightUnsignedTab
            // applies the reverse.
            allMembersText.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
        }

        if (unsignedMembersText != null) {
            unsignedMembersText.setTextColor(getResources().getColor(R.color.common_text_color_gray));
        }
    }

    @Override
    public void highlightUnsignedTab() {
        if (allMembersText != null) {
            allMembersText.setTextColor(getResources().getColor(R.color.common_text_color_gray));
        }

        if (unsignedMembersText != null) {
            unsignedMembersText.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two tab layouts register this listener; any other id is ignored.
        int ViewId = view.getId();
        if (ViewId == R.id.meeting_sign_all_members_layout) {
            ((MeetingSignMembersPresenter) presenter).onAllMembersSelected();
        } else if (ViewId == R.id.meeting_sign_unsigned_members_layout) {
            ((MeetingSignMembersPresenter) presenter).onUnsignedMembersSelected();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the presenter cancels an unfinished request and
        // releases the adapter and its cached lists.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
