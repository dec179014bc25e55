/*
 * Lists one group's yearly counts of a single kind in the MVP style, with
 * MeetingCountDetailPresenter doing the loading. onCreate binds views, wires the back button and
 * only then reads the intent. This order means titleBar exists before its title is set, and the
 * presenter's request starts last. The presenter returns an adapter through showCountDetail and
 * drives loading, errors and back navigation through the view methods here.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.meetinggroup.MeetingContract;
import com.neusoft.snap.utils.ToastUtils;

public class MeetingCountDetailActivity extends SnapBaseMvpActivity<MeetingContract.MeetingCountView, MeetingCountDetailPresenter> implements MeetingContract.MeetingCountView {

    private String teamId;
    private String groupType;
    private String titleText;
    private SnapTitleBar titleBar;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_count_detail_layout);
        this.initViews();
        this.setListeners();
        this.loadIntentData(savedInstanceState);
    }
    /**
     * Reads the team id, title and group type from intent extras; the bundle argument is not used.
     * groupType goes to the presenter as its query type, which selects both the request URL and
     * the caption text in each row.
     */
    public void loadIntentData(Bundle bundle) {
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        titleText = getIntent().getStringExtra("count_detail_titile");
        groupType = getIntent().getStringExtra("GROUP_TYPE");
        titleBar.setTitle(titleText);
        presenter.loadCountDetail(groupType, teamId);
    }
    public void initViews() {
        groupType = getIntent().getStringExtra("GROUP_TYPE");
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_count_detail_title_bar);
        listView = (ListView) findViewById(R.id.meeting_count_detail_list);
    }

    public void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackClicked();
            }
        });
    }

    @Override
    public MeetingCountDetailPresenter createPresenter() {
        return new MeetingCountDetailPresenter();
    }

    /**
     * The flag is ignored, and both loading methods map onto the base activity's loading
     * indicator.
     */
    @Override
    public void showLoading(boolean flag) {
        showLoading();
    }

    @Override
    public void hideLoading(boolean flag) {
        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showError(String message) {
        // Shows the message as a toast through the application context rather than through this
        // activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);
    }

    @Override
    public void showCountDetail(MeetingCountDetailAdapter adapter) {
        // Skips the call if the list has not been bound yet.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
