/*
 * Shows one report's details, loaded by the id in the launching intent, and lets a user with role
 * "1" edit and submit a comment while the approve state is "0". onCreate finds the views, wires
 * the listeners, and then asks the presenter to load. The presenter calls back through the view
 * methods here to show or hide loading, attach the file and image adapters, fill the fields and
 * end the pull-to-refresh. Comment text edited in a separate screen comes back through
 * onActivityResult into commentText. The confirm dialog's OK button sends whatever that view holds
 * at that moment.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.partylecture.contract.PartyLectureReportDetailView;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;

/**
 * 建党报告详情页面
 */

public class PartyLectureReportDetailActivity extends SnapBaseMvpActivity<PartyLectureReportDetailView, PartyLectureReportDetailPresenter> implements View.OnClickListener,
        PartyLectureReportDetailView {

    /**
     * Built lazily by getConfirmDialog on the first tap of the cancel button and reused for every
     * later tap.
     */
    ConfirmDialog confirmDialog;
    private SnapTitleBar titleBar;
    /**
     * 建党报告的文件集合
     */
    private NoScrollListView fileList;
    /**
     * 建党报告的图片集合
     */
    private NoScrollGridView picList;
    /**
     * 撤回报告的操作按钮
     */
    private SnapColorButton cancelButton;
    /**
     * 下拉刷新布局
     */
    private PtrFrameLayout refreshLayout;
    /**
     * Read from the "report_id" extra in initData and passed unchanged to every load and comment
     * submission.
     */
    private String reportId;
    /**
     * Folder ids sent as strings to the group file screen, dirId by moreFile and imageDirId by
     * selectPic.
     */
    private int dirId;
    private int imageDirId;

    /**
     * 时间
     */
    private TextView timeText;
    /**
     * 地点
     */
    private TextView placeText;
    /**
     * 主题
     */
    private TextView themeText;
    /**
     * 安排
     */
    private TextView scheduleText;
    /**
     * 活动状态
     */
    private ImageView stateIcon;
    private RelativeLayout commentLayout;
    private TextView commentText;

    /**
     * Sent to the group file screen as the group id, next to creatorId as the creator id; teamId
     * starts as an empty string.
     */
    public String teamId = "";
    private String creatorId;

    @Override
    public PartyLectureReportDetailPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_lecture_report_detail);
        // Views must be found before initListeners attaches handlers to them. initData runs last,
        // so every view is set before the presenter's callbacks touch it.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.party_lecture_report_detail_title_bar);
        timeText = (TextView) findViewById(R.id.party_lecture_report_detail_time_tv);
        placeText = (TextView) findViewById(R.id.party_lecture_report_detail_place_tv);
        themeText = (TextView) findViewById(R.id.party_lecture_report_detail_theme_tv);
        scheduleText = (TextView) findViewById(R.id.party_lecture_report_detail_schedule_tv);
        fileList = (NoScrollListView) findViewById(R.id.party_lecture_report_detail_file_list);
        picList = (NoScrollGridView) findViewById(R.id.party_lecture_report_detail_pic_list);
        cancelButton = (SnapColorButton) findViewById(R.id.party_lecture_report_detail_cancel);
        stateIcon = (ImageView) findViewById(R.id.party_lecture_report_detail_exercise_state);
        commentLayout=(RelativeLayout)findViewById(R.id.party_lecture_report_detail_comment_layout);
        commentText = (TextView)findViewById(R.id.party_lecture_report_detail_comment_tv);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.party_lecture_report_detail_refresh_layout);
        // header
        PtrHeaderView header = new PtrHeaderView(getActivity());
        // The header is set as the visible header and also registered as a UI handler, so it
        // receives the layout's refresh state changes.
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.autoRefresh();
    }

    public void initListeners() {

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull passes true, so the presenter's loading callbacks skip the full-screen
                // loader and the refresh header is the only progress shown.
                presenter.loadDetail(reportId, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull may start is left to PtrUtils, based on the content's current
                // scroll position.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goBack();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping cancel only opens the confirm dialog; the actual submission happens in
                // the dialog's OK listener.
                if (getConfirmDialog() != null) {
                    getConfirmDialog().show();
                }
            }
        });
    }

    public void initData(Bundle savedInstanceState) {
        reportId = getIntent().getStringExtra("report_id");
        // The first load passes false, so setLoadingVisible shows the full loading indicator
        // rather than relying on the refresh header.
        presenter.loadDetail(reportId, false);
    }

    public PartyLectureReportDetailPresenter newPresenter() {
        return new PartyLectureReportDetailPresenter();
    }

    @Override
    public void setLoadingVisible(boolean isRefreshing) {
        // Example: a pull-to-refresh load arrives with true and returns at once, because the
        // refresh header already shows progress, while the initial load with false calls
        // showLoading.
        if (isRefreshing) {
            return;
        }
        showLoading();
    }

    @Override
    public void setLoadingHidden(boolean isRefreshing) {
        // Mirrors setLoadingVisible, so only a loader that was shown for a non-refresh load gets
        // hidden.
        if (isRefreshing) {
            return;
        }
        hideLoading();
    }

    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, message);
    }

    @Override
    public void setFileAdapter(PartyLectureReportDetailFileAdapter adapter) {
        // Null check guards a call made before initViews has assigned the list.
        if (null != fileList) {
            fileList.setAdapter(adapter);
        }
    }

    @Override
    public void setImageAdapter(PartyLectureReportDetailImageAdapter adapter) {
        if (null != picList) {
            picList.setAdapter(adapter);
        }
    }

    public ConfirmDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(R.string.exercise_detail_confirm_to_finish);

            confirmDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // commentText is read when OK is clicked, not when the dialog is built, so it
                    // submits the latest text, including text set by onActivityResult.
                    presenter.submitComment(reportId,commentText.getText().toString());
                }
            });
        }
        return confirmDialog;
    }

    @Override
    public void showReportDetail(PartyLectureReportDetailBodyInfo info) {
        //评论状态
        String approveState = info.getApprove();
        //按照格式转化时间
        String showTime = DateUtils.formatTimestamp(com.neusoft.nmaf.contact.CommonUtils.toLong(info.getTime()), "yyyy-MM-dd HH:mm");
        //批阅信息
        String comment = info.getComment();
        //用户当前角色
        String role = UserPreferences.getInstance().getPartyMemberRole();
        //评论状态
        String approve = info.getApprove();

        //只有角色为1或2的用户才能查看评论
        if (TextUtils.equals(role,"1") || TextUtils.equals(role,"2")){
            // For roles "1" and "2" the comment row is shown with the server's comment. Only role
            // "1" with approve "0" also gets the click listener that opens the editor. Other roles
            // leave the row's visibility untouched.
            commentLayout.setVisibility(View.VISIBLE);
            commentText.setText(comment);
            if (TextUtils.equals(role,"1")){
                //代表点评按钮可以被点击
                if (TextUtils.equals(approve,"0")){
                    commentLayout.setOnClickListener(this);
                }
            }
        }

        // The time string was turned into a long with CommonUtils.toLong and formatted with the
        // pattern yyyy-MM-dd HH:mm, so it shows minutes but not seconds.
        timeText.setText(showTime);
        placeText.setText(info.getPlace());
        themeText.setText(info.getTheme());
        //根据审批状态显示状态图标
        if (TextUtils.equals("2", approveState)) {
            // Approve states "2" and "0" each get their own icon; any other value leaves stateIcon
            // untouched.
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.team_meet_detail_end);
        } else if (TextUtils.equals("0", approveState)) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.icon_meeting_cancel);
        }
        // Uses the same rule as the comment row's click listener, role "1" and approve state "0".
        // Every other combination hides the button with GONE, so it takes no space.
        if (TextUtils.equals(UserPreferences.getInstance().getPartyMemberRole(), "1") && TextUtils.equals("0", approveState)) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void finishRefresh() {
        if (refreshLayout != null) {
            // Ends the header animation after both success and error. The presenter calls this
            // from onFinish and from its no-network path.
            refreshLayout.refreshComplete();
        }
    }


    /**
     * 监听点击文件查看更多
     *
     * @param view
     */
    public void moreFile(View view) {
        // Opens the group file screen at folder dirId with the group message type, titled with the
        // file tip string, with uploading and folder creation both turned off.
        Intent i = new Intent(getActivity(), GroupFileActivity.class);
        i.putExtra(PanManager.creatorIdKey, creatorId);
        i.putExtra(PanManager.groupIdKey, teamId);
        i.putExtra(PanManager.msgTypeKey, "group");// 固定为群组
        i.putExtra(PanManager.currentPathIdKey, String.valueOf(dirId));
        i.putExtra(PanManager.currentPathNameKey, getString(R.string.exercise_detail_file_tip));
        //此处标记当前页面不需要上传文件的入口
        i.putExtra("can_upload_file",false);
        i.putExtra("can_create_file_dir",false);
        getActivity().startActivity(i);
    }


    /**
     * 监听点击图片查看更多
     *
     * @param view
     */
    public void selectPic(View view) {
        // Works like moreFile but for imageDirId with the image tip title. Only folder creation is
        // turned off here; the upload extra is not set.
        Intent i = new Intent(getActivity(), GroupFileActivity.class);
        i.putExtra(PanManager.creatorIdKey, creatorId);
        i.putExtra(PanManager.groupIdKey, teamId);
        i.putExtra(PanManager.msgTypeKey, "group");// 固定为群组
        i.putExtra(PanManager.currentPathIdKey, String.valueOf(imageDirId));
        i.putExtra(PanManager.currentPathNameKey, getString(R.string.exercise_detail_image_tip));
        i.putExtra("can_create_file_dir",false);
        getActivity().startActivity(i);
    }

    @Override
    public void onClick(View view) {
        // Only the comment row registers this activity as its listener, and only under the role
        // and state rule in showReportDetail.
        switch (view.getId()) {
            case R.id.party_lecture_report_detail_comment_layout:
                // Opens the text editor prefilled with the current comment, multi-line and limited
                // to 200 characters. Request code 105 ties the result back in onActivityResult.
                Intent intent = new Intent(this, TeamGroupEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title_bar_title", getString(R.string.exercise_create_group_intro));
                bundle.putString("edit_text_tip", getString(R.string.exercise_create_group_intro_limit));
                bundle.putString("edit_text", commentText.getText().toString().trim());
                bundle.putBoolean("single_line", false);
                bundle.putInt("char_max", 200);
                intent.putExtras(bundle);
                startActivityForResult(intent, 105);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit returns without a result and leaves the comment unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // 编辑文本
            case 105:
                // The edited text is only shown here, not sent; it is submitted when the user
                // confirms the dialog opened by the cancel button.
                String result = data.getStringExtra("result_from_edit");
                commentText.setText(result);
                break;
        }

    }

    @Override
    public Activity getHostActivity() {
        // Lets the presenter build its adapters with this activity as their context.
        return this;
    }

}
