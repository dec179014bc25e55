/*
 * Shows one exercise's time, place, theme, schedule, files and pictures, loaded by
 * ExerciseDetailPresenter for the exercise_id in the launching intent. The presenter calls back
 * showDetail, showFileAdapter, showImageAdapter, onLoadComplete and reloadDetail. A
 * pull-to-refresh, the upload-success event and reloadDetail each ask it to load again. showDetail
 * stores dirId, imageDirId, creatorId and teamId, which moreFile, selectPic and the finish dialog
 * read later, so those actions use the values from the last loaded detail. Only the creator sees
 * the button that ends the exercise through a confirm dialog.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;

public class ExerciseDetailActivity extends SnapBaseMvpActivity implements ExerciseGroupContract.ExerciseDetailView {

    /**
     * initData and the listeners cast presenter to ExerciseDetailPresenter, so this must return
     * that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail);

        // Order matters here: initListeners uses the views that initViews finds, and initData
        // reads the exercise_id that every later loadDetail call reuses.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.exercise_detail_title_bar);
        timeText = (TextView) findViewById(R.id.exercise_detail_time_tv);
        placeText = (TextView) findViewById(R.id.exercise_detail_place_tv);
        themeText = (TextView) findViewById(R.id.exercise_detail_theme_tv);
        scheduleText = (TextView) findViewById(R.id.exercise_detail_schedule_tv);
        fileList = (NoScrollListView) findViewById(R.id.exercise_detail_file_list);
        picList = (NoScrollGridView) findViewById(R.id.exercise_detail_pic_list);
        cancelButton = (SnapColorButton) findViewById(R.id.exercise_detail_cancel);
        stateImage = (ImageView)findViewById(R.id.exercise_detail_exercise_state);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.exercise_detail_refresh_layout);
        // The header view is both set as the refresh layout's header and registered as its UI
        // handler, so it can follow the pull and refresh states.
        PtrHeaderView ptrHeaderView = new PtrHeaderView(getActivity());
        refreshLayout.setHeaderView(ptrHeaderView);
        refreshLayout.addPtrUIHandler(ptrHeaderView);
        refreshLayout.autoRefresh();
    }

    public void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            // A pull passes true to loadDetail, while the first load, reloadDetail and the upload
            // event pass false; onLoadComplete stops the refresh header afterwards.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((ExerciseDetailPresenter)presenter).loadDetail(exerciseId, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrUtils.checkContentCanBePulledDown(frame,content,header);
            }
        });

        titleBar.setLeftLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ExerciseDetailPresenter)presenter).onBackClicked();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused after that.
                if (null != getConfirmDialog()) {
                    getConfirmDialog().show();
                }
            }
        });
    }

    public void initData(Bundle savedInstanceState) {
        // exerciseId is null when the intent has no exercise_id extra; it is passed unchanged to
        // every load.
        exerciseId = getIntent().getStringExtra("exercise_id");

        ((ExerciseDetailPresenter)presenter).loadDetail(exerciseId, false);
    }

    /**
     * 构建Presenter
     */
    public ExerciseDetailPresenter buildPresenter() {
        return new ExerciseDetailPresenter();
    }

    @Override
    public void showProgress(boolean fromMessageCenter) {
        // Loads flagged as coming from the message center skip the loading indicator. hideProgress
        // skips in the same way, so show and hide stay paired.
        if (fromMessageCenter)
            return;

        showLoading();
    }

    @Override
    public void hideProgress(boolean fromMessageCenter) {
        if (fromMessageCenter)
            return;

        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showError(String error) {
        // The toast uses the application context, not this activity.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, error);
    }

    @Override
    public void showFileAdapter(ExerciseDetailFileAdapter detailFileAdapter) {
        // The null check lets the presenter hand over an adapter whether or not initViews found
        // the list.
        if (null != fileList) {
            fileList.setAdapter(detailFileAdapter);
        }
    }

    @Override
    public void showImageAdapter(ExerciseDetailImageAdapter detailImageAdapter) {
        if (null != picList) {
            picList.setAdapter(detailImageAdapter);
        }
    }

    public ConfirmDialog getConfirmDialog() {
        // The OK listener reads exerciseId and teamId when it is clicked, not when the dialog is
        // built, so it uses the latest showDetail values; teamId stays empty until the first
        // detail arrives.
        if (null == confirmDialog) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(R.string.exercise_detail_confirm_to_finish);
            confirmDialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用接口结束训练
                    ((ExerciseDetailPresenter)presenter).finishExercise(exerciseId, teamId);
                }
            });
        }

        return confirmDialog;
    }

    @Override
    public void showDetail(ExerciseDetailBodyInfo exerciseDetailBodyInfo) {
        // These ids are kept for moreFile, selectPic and the finish dialog. dirId and imageDirId
        // are ints and become strings only when they are put into an intent.
        dirId = exerciseDetailBodyInfo.getDirId();
        imageDirId = exerciseDetailBodyInfo.getImageDir();
        creatorId = exerciseDetailBodyInfo.getCreatorId();
        teamId = exerciseDetailBodyInfo.getTeamId();
        String activesSwitch = exerciseDetailBodyInfo.getActivitySwitch();

        // The timestamp is shown as year-month-day hour:minute.
        String exerciseTime = DateUtils.formatTimestamp(exerciseDetailBodyInfo.getTime(), "yyyy-MM-dd HH:mm");

        timeText.setText(exerciseTime);
        placeText.setText(exerciseDetailBodyInfo.getPlace());
        themeText.setText(exerciseDetailBodyInfo.getTheme());
        scheduleText.setText(exerciseDetailBodyInfo.getProcess());

        //显示训练状态
        if (TextUtils.equals("2",activesSwitch)){
            // Status 2 shows the team_meet_detail_end stamp and status 0 shows the
            // icon_meeting_cancel stamp. Any other value leaves stateImage's visibility as it was
            // before.
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.team_meet_detail_end);
        }else if (TextUtils.equals("0",activesSwitch)){
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.icon_meeting_cancel);
        }
        //只有训练组创建者并且训练状态为"3"时才显示结束按钮
        if (TextUtils.equals(creatorId, UserProfileManager.getInstance().getUserId()) && TextUtils.equals("3", activesSwitch)) {
            // Both conditions are checked on every load, so the button hides again when a reload
            // reports another status or the user is not the creator.
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadComplete() {
        // Stops the pull-to-refresh header; the null check covers a call made before initViews has
        // run.
        if (null != refreshLayout) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void reloadDetail() {
        // The null check guards against a call made when no presenter is set.
        if (null != presenter) {
            ((ExerciseDetailPresenter) presenter).loadDetail(exerciseId, false);
        }
    }

    public void moreFile(View view) {
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);

        // Opens the group file browser in folder dirId of group teamId, labelled with
        // exercise_detail_file_tip.
        intent.putExtra(PanManager.creatorIdKey, creatorId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(dirId));
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.exercise_detail_file_tip));
        intent.putExtra("can_upload_file", false);//不允许上传文件
        intent.putExtra("can_create_file_dir", false);//不允许用户新建文件夹

        getActivity().startActivity(intent);
    }

    /**
     * Unlike moreFile, this does not pass can_upload_file, so GroupFileActivity uses its own
     * default for uploads into the image folder imageDirId.
     */
    public void selectPic(View view) {
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);

        intent.putExtra(PanManager.creatorIdKey, creatorId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(imageDirId));
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.exercise_detail_image_tip));
        intent.putExtra("can_create_file_dir", false);//不允许用户新建文件夹

        getActivity().startActivity(intent);
    }

    /**
     * Any UploadImageSuccess event reloads the detail without the pull header, so the picture grid
     * is refreshed.
     */
    @UIEventHandler(UIEventType.UploadImageSuccess)
    public void eventOnUploadImageSuccess(UIEvent event) {
        ((ExerciseDetailPresenter) presenter).loadDetail(exerciseId, false);
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    private SnapTitleBar titleBar;
    private TextView timeText;
    private TextView placeText;
    private TextView themeText;
    private TextView scheduleText;
    private NoScrollListView fileList;
    private NoScrollGridView picList;
    private SnapColorButton cancelButton;
    ConfirmDialog confirmDialog;
    /**
     * teamId starts empty and is set by showDetail; the finish dialog and both file browsers send
     * it as the group id.
     */
    public String teamId = "";
    private String creatorId;
    private String exerciseId;
    /**
     * Folder ids for the exercise's files and pictures; they are zero until showDetail runs.
     */
    private int dirId;
    private int imageDirId;
    private ImageView stateImage;
    private PtrFrameLayout refreshLayout;

}
