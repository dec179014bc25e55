/*
 * MVP view for one group meeting. MeetingDetailPresenter loads the meeting by discussId and calls
 * back into showMeetingDetail, showFileAdapter, showImageAdapter and onLoadFinished.
 * showMeetingDetail fills the screen and stores ids, counts, creator and state in fields that the
 * View-taking click handlers later read to open the read, sign-in, QR code, file, chat and
 * conference screens. Meeting state "1" shows the leave request row and may offer to add a
 * calendar event; state "2" marks the meeting ended and deletes the calendar event. A conference
 * channel arrives through RefreshMeetingState events and makes the voice and video buttons join
 * that channel instead of starting a new one.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamMeetingReadActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.meetingsign.MeetingSignMembersActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.meetinggroup.CalendarHelper;
import com.neusoft.snap.meetinggroup.MeetingDetailView;
import com.neusoft.snap.meetinggroup.MeetingGroupQrcodeActivity;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.runtime.permission.request.PermissionGroups;
import com.runtime.permission.request.PermissionRequest;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @Description:群会议详情
 * 处理群会议详情界面的所有逻辑
 */

public class MeetingGroupMeetingDetailActivity extends SnapBaseMvpActivity<MeetingDetailView, MeetingDetailPresenter> implements MeetingDetailView {
    // 会议标题
    private TextView meetingNameText;
    // 创建人
    private TextView creatorHintText;
    // 会议时间
    private TextView meetingDateText;
    // 会议地点
    private TextView meetingPlaceText;
    // 会议内容
    private TextView meetingContentText;
    // 阅读情况
    private TextView readedStatusText;
    // 到会情况
    private TextView signedStatusText;
    // 请假情况
    private TextView leaveMembersStatusText;
    // 文件列表
    private NoScrollListView fileListView;
    // 图片列表
    private NoScrollGridView picGridView;
    // TitleBar
    private SnapTitleBar titleBar;
    // 创建会议的用户标识
    private String userId;
    // 会议状态，2 表示已结束
    private String meetingState;
    // 下拉刷新布局
    private PtrFrameLayout refreshLayout;
    //发起视频会议
    private TextView sendVideoText;
    //发起音频会议
    private TextView sendVoiceText;

    //会议提醒要添加到系统日历中，用到的会议时间
    private long meetingTime;

    // 音频会议的id和视频会议的id
    private String videoConferenceId;
    /**
     * Filled from the detail response; a non-empty value only changes the button text, while
     * joining uses conferenceChannelId.
     */
    private String voiceConferenceId;

    // 文件目录ID
    private int fileDirId;
    // 图片目录ID
    private int imageDirId;

    // 当前群会议ID
    private String meetingId;

    // 当前会议所在的讨论组ID
    private String discussId;
    // 群ID
    public String teamId = "";

    // 阅读情况布局
    private RelativeLayout readedLayout;
    // 到会情况布局
    private RelativeLayout signedLayout;
    // 签到二维码布局
    private RelativeLayout qrcodeLayout;

    //请假布局
    private RelativeLayout leaveMembersLayout;

    //申请请假布局
    private RelativeLayout askLeaveLayout;
    //申请请假文本
    private TextView askLeaveTipText;

    //创建者ID
    private String creatorId;
    //创建者名称
    private String creatorName;

    //成员总数
    private int memberCount;
    //到会人数
    private int signedMemberCount;

    /**
     * Shown with the ended badge only when the meeting state is "2".
     */
    private ImageView meetingStateImage;

    /**
     * Display options for the creator avatar in the ask-leave row; built in initData.
     */
    private DisplayImageOptions imageOptions;
    private CircleImageView adminIconView;

    // 非下拉刷新时显示加载框
    @Override
    public void showLoading(boolean silent) {
        // When silent is true, no loading dialog is shown, so pull-down loads rely on the header
        // alone.
        if (silent) {
            return;
        }
        showLoading();
    }
    // 非下拉刷新时关闭加载框
    @Override
    public void hideLoading(boolean silent) {
        if (silent) {
            return;
        }
        hideLoading();
    }

    @Override
    public MeetingDetailPresenter createPresenter() {
        // The base MVP activity calls this to get the presenter that the presenter field refers to
        // below.
        return new MeetingDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before initListeners attaches handlers to them, and initData
        // runs last because it starts a load whose callbacks write into those views.
        setContentView(R.layout.activity_meeting_group_meet_detail);
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_detail_title_bar);
        meetingNameText = (TextView) findViewById(R.id.meeting_detail_meeting_name);
        creatorHintText = (TextView) findViewById(R.id.meeting_detail_meeting_creator_hint);
        meetingDateText = (TextView) findViewById(R.id.meeting_detail_meeting_date);
        meetingPlaceText = (TextView) findViewById(R.id.meeting_detail_meeting_place);
        meetingContentText = (TextView) findViewById(R.id.meeting_detail_meeting_content);
        readedStatusText = (TextView) findViewById(R.id.meeting_detail_meeting_readed_status);
        signedStatusText = (TextView) findViewById(R.id.meeting_detail_meeting_signed_status);
        sendVideoText = (TextView) findViewById(R.id.meeting_detail_meeting_send_video_textview);
        sendVoiceText = (TextView) findViewById(R.id.meeting_detail_meeting_send_voice_textview);
        fileListView = (NoScrollListView) findViewById(R.id.meeting_detail_file_list);
        picGridView = (NoScrollGridView) findViewById(R.id.meeting_detail_pic_list);
        readedLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_readed_layout);
        signedLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_signed_layout);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.meeting_detail_meeting_qrcode_layout);
        meetingStateImage = (ImageView) findViewById(R.id.meeting_detail_meeting_state);
        leaveMembersLayout = (RelativeLayout) findViewById(R.id.meeting_detail_leave_members_layout);
        leaveMembersStatusText = (TextView) findViewById(R.id.meeting_detail_leave_members_status);
        askLeaveLayout = (RelativeLayout) findViewById(R.id.meeting_detail_ask_leave_layout);
        askLeaveTipText = (TextView) findViewById(R.id.ask_leave_layout_tip_tv1);
        adminIconView = (CircleImageView) findViewById(R.id.meeting_leave_admin_icon);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.meeting_detail_refresh_layout);
        // The header view is both drawn as the pull-down header and registered as a UI handler so
        // it follows the pull and refresh states.
        PtrHeaderView headerView = new PtrHeaderView(getActivity());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);
        // This starts the refresh animation; the handler that loads data on refresh is attached in
        // initListeners.
        refreshLayout.autoRefresh();
    }

    public void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh loads pass silent = true; onLoadFinished later ends the header
                // animation.
                presenter.loadDetail(discussId, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the content can scroll no further up.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides how to leave the screen and calls closePage.
                presenter.onBackClick();
            }
        });
    }

    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty default
        // of teamId.
        teamId = intent.getStringExtra("TEAM_TEAM_ID");
        discussId = intent.getStringExtra("TEAM_DISCUSS_ID");
        // Loading, empty-URL and failure all show the same default person icon; RGB_565 uses 2
        // bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The first load is not silent, so the loading dialog is shown.
        presenter.loadDetail(discussId, false);
    }

    @Override
    public void showError(String error) {
        // The toast uses the application context, so it does not depend on this activity still
        // running.
        ToastUtils.showToastOnUiThread(SnapApplication.appContext, error);
    }

    @Override
    public void showFileAdapter(MeetingDetailFileAdapter adapter) {
        // Both adapter setters skip the call if the view has not been looked up.
        if (fileListView != null) {
            fileListView.setAdapter(adapter);
        }
    }

    @Override
    public void showImageAdapter(MeetingDetailAdapter adapter) {
        if (picGridView != null) {
            picGridView.setAdapter(adapter);
        }
    }

    @Override
    public void showMeetingDetail(MeetingDetailBodyInfo info) {
        // These fields are read later by the click handlers; before the first load finishes they
        // are still null or 0.
        userId = info.getUserId();
        fileDirId = info.getDirId();
        imageDirId = info.getImageDir();
        meetingId = info.getMeetingId();
        meetingState = info.getMeetingSwitchNow();
        final String meetingName = info.getMeetingName();
        final String contentDisplay = info.getContentDisplay();
        meetingNameText.setText(meetingName);
        creatorHintText.setText(info.getUserName());
        // The header date shows the modify time, while the actual meeting time appears in the
        // place row below.
        meetingDateText.setText(DateUtils.formatTimestamp(info.getModifyTime(), "MM-dd HH:mm"));
        meetingTime = info.getTime();
        // The place row is the meeting time followed by the place in a format string, e.g. "03-15
        // 09:30 " plus the formatted place text.
        String meetingPlace = DateUtils.formatTimestamp(meetingTime, "MM-dd HH:mm") + " " + String.format(getString(R.string.meeting_group_detail_place_tip), info.getPlace());
        UserPreferences.getInstance().getPartyMemberRole();
        meetingPlaceText.setText(meetingPlace);
        meetingContentText.setText(contentDisplay);
        // The read row is hidden if either the read list or the member list is missing.
        if (info.getReadedMembers() == null || info.getMembers() == null) {
            readedLayout.setVisibility(View.GONE);
        } else {
            // memberCount is also used by the signed and leave rows and by gotoSignedDetailPage. If
            // this branch hides the row, memberCount keeps its previous value, which is 0 on the first
            // load.
            memberCount = info.getMemberNames().length;
            // The string resource takes the total member count and the read count as text, e.g. 20
            // members and 12 read give "20" and "12", and Html.fromHtml lets the resource carry
            // markup.
            String notReadMemberText = getResources().getString(R.string.meet_has_read, memberCount + "", (info.getReadedMembers().length + ""));
            readedStatusText.setText(Html.fromHtml(notReadMemberText));
        }

        //显示到会情况
        signedLayout.setVisibility(View.VISIBLE);
        if (info.getSignedMemebers() == null) {
            signedLayout.setVisibility(View.GONE);
        } else {
            signedMemberCount = info.getSignedMemebers().length;
            // Uses the memberCount set by the read branch above, next to the number of signed
            // members.
            String signedMemberText = getResources().getString(R.string.meeting_has_signed, memberCount + "", signedMemberCount + "");
            signedStatusText.setText(Html.fromHtml(signedMemberText));
        }

        // The leave row appears only when at least one member has asked for leave.
        if (info.getLeavedMembers() == null || info.getLeavedMembers().length <= 0) {
            leaveMembersLayout.setVisibility(View.GONE);
        } else {
            int leaveMemberCount = info.getLeavedMembers().length;
            String leaveMemberText = getResources().getString(R.string.meet_has_asked_for_leave, memberCount + "", leaveMemberCount + "");
            leaveMembersStatusText.setText(Html.fromHtml(leaveMemberText));
            leaveMembersLayout.setVisibility(View.VISIBLE);
        }
        // Only the meeting creator sees the sign-in QR code row.
        if (TextUtils.equals(userId, UserProfileManager.getInstance().getUserId())) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }

        videoConferenceId = info.getVideoConferenceId();
        voiceConferenceId = info.getVoiceConferenceId();
        // A non-empty conference id turns the button into a join button; nothing here turns it
        // back.
        if (!TextUtils.isEmpty(voiceConferenceId)) {
            sendVoiceText.setText(getString(R.string.team_meeting_join_voice_meeting));
        }
        if (!TextUtils.isEmpty(videoConferenceId)) {
            sendVideoText.setText(getString(R.string.team_meeting_join_video_meeting));
        }

        creatorId = info.getUserId();
        creatorName = info.getUserName();

        // The ask-leave row shows only while the meeting is in state "1" and the viewer is not the
        // creator.
        if (TextUtils.equals("1", meetingState) && !TextUtils.equals(UserProfileManager.getInstance().getUserId(), creatorId)) {
            String tip = String.format(getString(R.string.meeting_detail_ask_for_leave_tip), creatorName);
            askLeaveTipText.setText(tip);
            String url = ImUrls.getMiddleAvatarUrl(creatorId);
            // The creator's avatar is loaded by URL into the ask-leave row using the default-icon
            // options.
            ImageLoader.getInstance().displayImage(url, adminIconView, imageOptions);
            askLeaveLayout.setVisibility(View.VISIBLE);
        } else {
            askLeaveLayout.setVisibility(View.GONE);
        }

        if (TextUtils.equals("2", meetingState)) {
            meetingStateImage.setVisibility(View.VISIBLE);
            meetingStateImage.setBackgroundResource(R.drawable.team_meet_detail_end);
        }

        if (TextUtils.equals("2", meetingState)) {
            //会议已结束，日历中的提醒需要删除
            PermissionRequest.with(getActivity()).permissions(PermissionGroups.CALENDAR).request(new PermissionRequest.Callback() {
                @Override
                public void onGranted(int requestCode) {
                    CalendarHelper.deleteEvent(getActivity(), meetingName);
                }

                @Override
                public void onDenied(int requestCode) {
                    showPermissionDeniedDlg(getString(R.string.permission_calender_des), false);
                }
            });
        } else if (TextUtils.equals("1", meetingState)) {
            //会议进行中，提示添加到系统日历
            addToCalendar(meetingName, contentDisplay, meetingTime);
        }
    }

    /**
     * 跳转到阅读详情
     */
    public void gotoReadedDetailPage(View v) {
        Intent intent = new Intent(MeetingGroupMeetingDetailActivity.this, TeamMeetingReadActivity.class);
        // The meeting id is sent under the "TEAM_TEAM_ID" key.
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        // The read row's text is passed as the next page's title only when it is not empty.
        if (readedStatusText != null && !readedStatusText.getText().toString().isEmpty()) {
            intent.putExtra("title_bar_title", readedStatusText.getText().toString());
        }
        intent.putExtra("meeting_state", meetingState);
        intent.putExtra("creatorId", creatorId);
        startActivity(intent);
    }

    /**
     * 跳转到到会详情
     */
    public void gotoSignedDetailPage(View v) {
        Intent intent = new Intent(MeetingGroupMeetingDetailActivity.this, MeetingSignMembersActivity.class);
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        // Both counts come from the last showMeetingDetail call and stay 0 if no detail has
        // loaded.
        intent.putExtra("all_members", memberCount);
        intent.putExtra("signed_members", signedMemberCount);
        startActivity(intent);
    }

    /**
     * 发起语音会议
     */
    public void sendVoiceMeeting(View view) {
        // With a channel id received from handleMeetingState, the user joins that conference;
        // otherwise TeleconfrenceActivity opens to start a voice conference for this meeting and
        // group.
        if (!TextUtils.isEmpty(conferenceChannelId)) {
            joinConference("voice");
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TeleconfrenceActivity.class);
            intent.putExtra("type", "voice");
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("teamId", teamId);
            intent.putExtra("tag", "1");
            startActivity(intent);
        }
    }

    /**
     * 发起视频会议
     */
    public void sendVideoMeeting(View view) {
        // Works like sendVoiceMeeting, but joins or starts a video conference.
        if (!TextUtils.isEmpty(conferenceChannelId)) {
            joinConference("video");
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TeleconfrenceActivity.class);
            intent.putExtra("type", "video");
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("teamId", teamId);
            intent.putExtra("tag", "1");
            startActivity(intent);
        }
    }

    /**
     * 选择图片
     */
    public void selectPic(View view) {
        // The chosen image paths come back through onActivityResult.
        ImageSelectorActivity.start(getActivity(), 9, 1, false,
                false, true, false);
    }

    /**
     * 接收选择的图片并上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 66 is handled; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 66) {
            if (data == null) {
                return;
            }

            // The picked paths arrive as a serializable list under "outputList", and empty entries
            // are skipped.
            ArrayList<String> imgPaths = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (imgPaths != null && imgPaths.size() > 0) {
                for (String path : imgPaths) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    // Each image gets its own upload request that targets the meeting's image
                    // directory in this group.
                    RequestParams uploadParams = new RequestParams();
                    File imageFile = new File(path);
                    uploadParams.put("pathId", String.valueOf(imageDirId));
                    try {
                        uploadParams.put("mfiles", imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    uploadParams.put("groupId", teamId);

                    // The task is queued for upload and also saved to the database; the image list
                    // reloads when an UploadImageSuccess event arrives.
                    UploadTaskVO uploadTaskVO = new UploadTaskVO(teamId, "groupMeeting", ImUrls.getSimpleUploadBaseUrl(), uploadParams, path, imageFile.getName(), String.valueOf(imageDirId));
                    UploadManager.getInstance().enqueue(uploadTaskVO);
                    SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(uploadTaskVO);
                }
            }

        }
    }

    /**
     * 更多文件
     */
    public void moreFile(View view) {
        // Opens the group file browser at the meeting's file directory, with uploading and folder
        // creation turned off.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanManager.creatorIdKey, userId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(fileDirId));
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.team_group_file));
        intent.putExtra("can_upload_file", false);
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    /**
     * 更多图片
     */
    public void gotoMorePicPage(View view) {
        // Opens the same browser at the image directory; only folder creation is turned off here.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanManager.creatorIdKey, userId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(imageDirId));
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.meeting_detail_image_tip));
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    @Override
    public void closePage() {
        back();
    }

    @Override
    public void onLoadFinished() {
        // Stops the pull-down header's refresh animation.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public Activity getHostActivity() {
        // Gives the presenter this activity as its host.
        return this;
    }


    /**
     * Both fields are set only by handleMeetingState and stay null until such an event arrives.
     */
    private String conferenceType;
    private String conferenceChannelId;
    /**
     * 群会议中的快捷方式加入会议
     *
     * @param type voice 音频 video 视频
     */
    private void joinConference(String type) {
        // Without both a channel id and a type there is nothing to join.
        if (TextUtils.isEmpty(conferenceChannelId) || TextUtils.isEmpty(conferenceType)) {
            return;
        }
        final Intent intent = new Intent(getActivity(), ChannelActivity.class);
        intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
        intent.putExtra("EXTRA_CHANNEL_ID", conferenceChannelId);
        intent.putExtra("media_meeting_entry", true);
        intent.putExtra("type", type);

        // The calling type is video for "video" and voice for any other type.
        if (TextUtils.equals("video", type)) {
            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO);
        } else {
            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE);
        }

        // If a ChannelActivity is already on top, this screen finishes and ChannelActivity is
        // started 2000 ms later from the application context; NEW_TASK is needed when starting an
        // activity from a non-activity context.
        if (AppActivityManager.getInstance().getTopActivity().getClass().equals(ChannelActivity.class)) {
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);
                }
            }, 2000);

        } else {
            startActivity(intent);
        }
    }

    /**
     * 刷新界面语音会议和视频会议的开关状态
     *
     * @param event UIEvent
     */
    @UIEventHandler(UIEventType.RefreshMeetingState)
    public void handleMeetingState(UIEvent event) {
        // Each event overwrites both fields, even with empty values, which turns joining back off.
        conferenceType = event.getString("type");
        conferenceChannelId = event.getString("id");
        // Only the button that matches the event's type is switched to the join text.
        if (!TextUtils.isEmpty(conferenceType) && !TextUtils.isEmpty(conferenceChannelId) && TextUtils.equals("video", conferenceType)) {
            sendVideoText.setText(getText(R.string.team_meeting_join_video_meeting));
        }
        if (!TextUtils.isEmpty(conferenceType) && !TextUtils.isEmpty(conferenceChannelId) && TextUtils.equals("voice", conferenceType)) {
            sendVoiceText.setText(getString(R.string.team_meeting_join_voice_meeting));
        }
    }

    /**
     * 跳转到签到二维码详情
     */
    public void gotoSignQrcodePage(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MeetingGroupQrcodeActivity.class);
        // The QR code page gets the meeting id with type "meeting".
        intent.putExtra("id", meetingId);
        intent.putExtra("type", "meeting");
        getActivity().startActivity(intent);
    }

    /**
     * 图片上传完毕后更新图片列表值
     */
    @UIEventHandler(UIEventType.UploadImageSuccess)
    public void eventOnUploadImageSuccess(UIEvent event) {
        // Reloads the detail with the loading dialog so the new image appears.
        presenter.loadDetail(discussId, false);
    }

    /**
     * 跳转到与创建者的聊天页面申请请假
     */
    public void gotoAskLeavePage(View v) {
        // A creator cannot open a chat with themselves, so only a toast is shown.
        if (TextUtils.equals(creatorId, UserProfileManager.getInstance().getUserId())) {
            Toast.makeText(SnapApplication.appContext, getString(R.string.contact_self_chat), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChatActivity.class);
        intent.putExtra("name", creatorName);
        intent.putExtra("userId", creatorId);
        // The current chat id and type are set on ImHelper before the chat screen opens.
        ImHelper.currentChatId = creatorId;
        ImHelper.currentChatType = "user";
        startActivity(intent);
    }

    /**
     * 添加到系统日历
     *
     * @param title   标题
     * @param content 内容
     */
    public void addToCalendar(final String title, final String content, final long startTime) {
        // No dialog appears if this discussion is already flagged, the meeting has ended, or the
        // meeting time is already past; the check reads the meetingTime field rather than
        // startTime.
        if (UserPreferences.getInstance().isFlagSet(discussId) || TextUtils.equals("2", meetingState) || meetingTime < System.currentTimeMillis()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.party_lecture_detail_add_to_calendar);
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest.with(getActivity()).permissions(PermissionGroups.CALENDAR).request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        CalendarHelper.addEvent(getActivity(), title, content, startTime, new CalendarHelper.CalendarCallback() {
                            @Override
                            public void onSuccess() {
                                // The flag is set only when adding succeeds, so a failure leaves
                                // the prompt to appear again on the next load.
                                UserPreferences.getInstance().markFlagSet(discussId);//标记已添加至日历
                                ToastUtils.showToastRes(SnapApplication.appContext, R.string.party_lecture_add_calendar_success);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToastRes(SnapApplication.appContext, R.string.party_lecture_add_calendar_fail);
                            }
                        });
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_calender_des), false);
                    }
                });
            }
        });
        confirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also sets the flag, so the user is not asked again for this
                // discussion.
                UserPreferences.getInstance().markFlagSet(discussId);//标记已忽略
            }
        });
        confirmDialog.show();
    }


    @Override
    protected void onDestroy() {
        // The avatar view's background and reference are dropped before the base class tears down
        // the activity.
        if (adminIconView != null) {
            adminIconView.setBackground(null);
            adminIconView = null;
        }
        super.onDestroy();
    }
}
