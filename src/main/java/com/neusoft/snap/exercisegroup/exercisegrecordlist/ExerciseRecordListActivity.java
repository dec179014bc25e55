/*
 * Shows a team's exercise records with a count header and a create button that may be shown, and
 * acts as the view for ExerciseRecordPresenter. onCreate inflates the layout, finds the views and
 * wires clicks and pull-to-refresh to the presenter. It then starts the first load with the team
 * id from the "TEAM_TEAM_ID" extra. The presenter calls back into this view to show progress, the
 * adapter, the header data and errors. Every later request, the count detail screen and the
 * publish screen all use the same teamId, and a PublishExerciseSuccess UI event reloads the list.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.exercisegroup.publishexercise.PublishExerciseActivity;
import com.neusoft.snap.meetinggroup.meetingcountdetail.MeetingCountDetailActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;

/**
 * 集团操演记录列表页面
 */
public class ExerciseRecordListActivity extends SnapBaseMvpActivity implements View.OnClickListener, ExerciseGroupContract.ExerciseRecordListView {

    private SnapTitleBar titleBar;

    private RelativeLayout countsLayout; // 计数表layout
    private RelativeLayout createLayout; // 创建按钮layout

    private PullToRefreshListViewGai listView;
    private TextView countText;
    private TextView countTipText;

    private String teamId; // 集团ID

    @Override
    public BasePresenter createPresenter() {
        // Every cast of presenter in this class depends on this method returning an
        // ExerciseRecordPresenter.
        return createRecordPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_record);

        // initViews must run before initListeners, which uses titleBar, createLayout and listView.
        initViews();
        initListeners();
        loadData(savedInstanceState);

    }


    public void initViews() {

        titleBar = (SnapTitleBar) findViewById(R.id.exercise_record_title_bar);

        countsLayout = (RelativeLayout) findViewById(R.id.exercise_record_counts_layout);
        createLayout = (RelativeLayout) findViewById(R.id.exercise_record_create_layout);
        listView = (PullToRefreshListViewGai) findViewById(R.id.exercise_record_list);
        countText = (TextView) findViewById(R.id.exercise_record_count_text);
        countTipText = (TextView) findViewById(R.id.exercise_record_count_tip_text);

    }

    public void initListeners() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ExerciseRecordPresenter) presenter).onBackClicked();
            }
        });

        createLayout.setOnClickListener(this);
        countsLayout.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ExerciseRecordPresenter) presenter).loadRecords(teamId, true);
            }
        });
    }

    public void loadData(Bundle bundle) {

        Intent intent = getIntent();
        // teamId is assigned only here, before the first load, so refreshes, clicks and the
        // publish event all reuse this value.
        teamId = intent.getStringExtra("TEAM_TEAM_ID");
        ((ExerciseRecordPresenter) presenter).loadRecords(teamId, false);
    }

    public ExerciseRecordPresenter createRecordPresenter() {
        return new ExerciseRecordPresenter();
    }

    @Override
    public void showProgress(boolean showProgressDialog) {
        // The flag is ignored, so progress looks the same for pull-to-refresh, the first load and
        // the event reload.
        showLoading();
    }

    @Override
    public void hideProgress(boolean showProgressDialog) {
        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showError(String message) {
        // The toast is shown with the application context rather than this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);
    }

    @Override
    public void showPublishExercise() {
        PublishExerciseActivity.launch(getViewActivity(), teamId);
    }

    @Override
    public void showRecordItem(ExerciseRecordAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void showCountDetail() {
        Intent details = new Intent();
        // Reuses the meeting count detail screen and passes it the title, the team id and a
        // GROUP_TYPE of "activity"; the extra key "count_detail_titile" must stay exactly as
        // written.
        details.setClass(getActivity(), MeetingCountDetailActivity.class);
        details.putExtra("count_detail_titile", getString(R.string.exercise_count_detail_title));
        details.putExtra("TEAM_TEAM_ID", teamId);
        details.putExtra("GROUP_TYPE", "activity");
        getActivity().startActivity(details);
    }

    @Override
    public void refreshList() {
        if (listView != null) {
            // Ends the pull-to-refresh state; the presenter also calls this on its offline path.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void showRecordList(ExerciseRecordResponseInfo entity) {

        String sum = entity.getSum();
        String year = entity.getYear();
        String creatorId = entity.getCreatorId();
        String adminUserIds = entity.getAdminUserIds();
        // adminUserIds is a comma-separated list of ids; for example, "a,b" becomes ["a", "b"].
        String[] admins = adminUserIds.split(",");

        if (countText != null) {
            countText.setText(sum);
        }

        if (countTipText != null) {
            // The year is filled into the tip's format string.
            String tip = String.format(getString(R.string.exercise_count_detail_tip), year);
            countTipText.setText(tip);
        }

        String userId = UserProfileManager.getInstance().getUserId();
        if (createLayout != null) {
            // The create button becomes visible for the creator or for any listed admin; for
            // example, with userId "b", creatorId "a" and admins "a,b", the second admin matches.
            // Nothing here hides the button, so other users keep its initial visibility.
            if (!userId.equals(creatorId)) {
                for (String admin : admins) {
                    if (userId.equals(admin)) {
                        createLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                createLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exercise_record_counts_layout:
                ((ExerciseRecordPresenter) presenter).onCountDetailClicked();
                break;

            case R.id.exercise_record_create_layout:
                ((ExerciseRecordPresenter) presenter).onCreateClicked();
                break;

            default:
                break;
        }
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }


    /**
     * Fetches the records again after a publish succeeds, using the same teamId and no progress
     * flag.
     */
    @UIEventHandler(UIEventType.PublishExerciseSuccess)
    public void eventOnPublishExerciseSuccess(UIEvent event) {
        ((ExerciseRecordPresenter) presenter).loadRecords(teamId, false);
    }
}
