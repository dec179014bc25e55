/*
 * Shows one party lecture identified by the TEAM_DISCUSS_ID intent extra. It asks
 * PartyLectureDetailPresenter to load the detail, and the presenter answers through the
 * PartyLectureDetailView callbacks. onCreate binds the views, attaches the listeners and then
 * starts the first load in initData. Pull-to-refresh, a confirmed course and an UploadImageSuccess
 * event each call loadDetail again with the same discussId. showDetail copies the loaded ids
 * (teamId, meetingId, dirId, imageDirId, meetingSwitch, meetingTime) into fields that the
 * navigation, upload, cancel and calendar methods read later, so those methods only carry real
 * values after a load has completed. The QR code entry and the cancel button are shown only when
 * the stored party member role equals "2".
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamMeetingReadActivity;
import com.neusoft.snap.activities.meetingsign.MeetingSignMembersActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.meetinggroup.MeetingGroupQrcodeActivity;
import com.neusoft.snap.partylecture.PartyLectureCalendarHelper;
import com.neusoft.snap.partylecture.PartyLectureGroupChatActivity;
import com.neusoft.snap.partylecture.view.PartyLectureDetailView;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 微党课详情控制类
 *
 */

public class PartyLectureDetailActivity extends SnapBaseMvpActivity<PartyLectureDetailView, PartyLectureDetailPresenter>
        implements PartyLectureDetailView {
    private SnapTitleBar titleBar;
    private ImageView stateImage;//会议状态图标
    private TextView meetingNameText;
    private TextView creatorHintText;//发起者
    private TextView dateText;//显示 日期时间
    private TextView placeText;//地点
    private TextView contentText;//内容
    private TextView readedStatusText;//已读人数
    private TextView signedStatusText;//签到人数
    private NoScrollListView fileList;//会议文件列表
    private NoScrollGridView picList;//会议图片列表
    private RelativeLayout readedLayout;//查看已读部门成员
    private RelativeLayout signedLayout;//查看签到人员
    private RelativeLayout picMoreLayout;//查看全部图片
    private RelativeLayout qrcodeLayout;//展示签到二维码
    private SnapColorButton cancelButton;//取消会议
    /**
     * Chat group id from the last showDetail. It stays empty before the first load, so
     * gotoPartyLectureGroup returns early and uploads send an empty groupId.
     */
    public String teamId = "";//群组id
    /**
     * Meeting id from showDetail, used by the sign-in, read-list, teleconference and QR code pages
     * and by presenter.confirmCourse.
     */
    private String meetingId;
    private String meetingName;//会议名称
    /**
     * joinChannel returns without starting ChannelActivity while this or channelId is empty.
     */
    private String meetingType;
    /**
     * Creator user id from showDetail, forwarded to GroupFileActivity and to the group chat page.
     */
    private String creatorId;
    /**
     * Meeting start time from info.getTime(). addToCalendar compares it with
     * System.currentTimeMillis(), so it must be assigned before that call.
     */
    private long meetingTime;
    /**
     * When non-empty, the voice and video entries join this channel through joinChannel instead of
     * opening TeleconfrenceActivity.
     */
    private String channelId;//视频通话频道id
    /**
     * Meeting state string from showDetail. The value "2" hides the cancel button, shows the state
     * badge and suppresses the calendar prompt.
     */
    private String meetingSwitch;
    private String videoConferenceId;
    private String voiceConferenceId;
    /**
     * Assigned only when both the readed and member arrays are present. The signed-count text
     * reuses it, so otherwise it keeps its previous value, which is 0 on the first load.
     */
    private int memberCount;//所有参会人员的人数
    private int signedCount;//已经签到的人员人数
    /**
     * Folder id of the meeting files, opened by moreFile as the current path of GroupFileActivity.
     */
    private int dirId;
    /**
     * Serves both as the upload pathId for picked photos and as the folder opened by
     * gotoMorePicPage; it is 0 before the first load.
     */
    private int imageDirId;//参会图片数据id
    /**
     * Read from the TEAM_DISCUSS_ID extra. It is the key for every loadDetail call and for the
     * once-only calendar prompt flag.
     */
    private String discussId;//会议id
    private PtrFrameLayout refreshLayout;
    /**
     * Created lazily by getConfirmDialog and reused for every cancel click.
     */
    ConfirmDialog confirmDialog;
    /**
     * Upper bound on photos per pick, passed as the first count to ImageSelectorActivity.start.
     */
    private static final int SELECT_MAX_PIC = 9;

    /**
     * Creates the PartyLectureDetailPresenter that handles loading and confirming for this view.
     */
    @Override
    public PartyLectureDetailPresenter createPresenter() {
        return new PartyLectureDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds every widget by id in it.
        // initListeners in turn needs those widgets to be non-null.
        setContentView(R.layout.activity_party_lecture_detail);

        //初始化UI界面
        initViews();

        //设置控件的监听事件
        initListeners();

        //初始化其他数据
        initData(savedInstanceState);
    }

    /**
     * Looks up every widget and gives the pull layout a PtrHeaderView. The header is registered
     * both as the header view and as a UI handler, so it follows the pull state.
     */
    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.party_lecture_detail_title_bar);
        meetingNameText = (TextView) findViewById(R.id.party_lecture_detail_meeting_name);
        creatorHintText = (TextView) findViewById(R.id.party_lecture_detail_meeting_creator_hint);
        dateText = (TextView) findViewById(R.id.party_lecture_detail_meeting_date);
        placeText = (TextView) findViewById(R.id.party_lecture_detail_meeting_place);
        contentText = (TextView) findViewById(R.id.party_lecture_detail_meeting_content);
        readedStatusText = (TextView) findViewById(R.id.party_lecture_detail_meeting_readed_status);
        signedStatusText = (TextView) findViewById(R.id.party_lecture_detail_meeting_signed_status);
        fileList = (NoScrollListView) findViewById(R.id.party_lecture_detail_file_list);
        picList = (NoScrollGridView) findViewById(R.id.party_lecture_detail_pic_list);
        readedLayout = (RelativeLayout) findViewById(R.id.party_lecture_detail_meeting_readed_layout);
        signedLayout = (RelativeLayout) findViewById(R.id.party_lecture_detail_meeting_signed_layout);
        picMoreLayout = (RelativeLayout) findViewById(R.id.party_lecture_detail_pic_more_layout);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.party_lecture_detail_meeting_qrcode_layout);
        stateImage = (ImageView) findViewById(R.id.party_lecture_detail_meeting_state);
        cancelButton = (SnapColorButton) findViewById(R.id.party_lecture_detail_cancel);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.party_lecture_detail_refresh_layout);
        PtrHeaderView header = new PtrHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // autoRefresh is requested here, before initListeners attaches the PtrHandler and before
        // initData reads discussId.
        refreshLayout.autoRefresh();
    }

    /**
     * Attaches the pull handler, the back action and the cancel action; the views from initViews
     * must already exist.
     */
    public void initListeners() {
        // Pull-to-refresh loads with canRefresh true, so the blocking loading dialog is skipped.
        // onDetailRequestFinished closes the header afterwards.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when PtrUtils reports that the content can be pulled
                // down, that is, when it is at its top.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadDetail(discussId, true);
            }
        });

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.closeView();
            }
        });

        //取消会议的监听事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's OK action calls presenter.confirmCourse with meetingId as it stands
                // at click time.
                if (getConfirmDialog() != null) {
                    getConfirmDialog().show();
                }
            }
        });
    }

    /**
     * Reads the discuss id and starts a load with canRefresh false. onLoadStart and onLoadFinish
     * use that flag to decide whether to show the loading dialog.
     */
    public void initData(Bundle savedInstanceState) {
        discussId = getIntent().getStringExtra("TEAM_DISCUSS_ID");
        presenter.loadDetail(discussId, false);

        //查看签到二维码只对角色为"2"的用户可见
        if (UserPreferences.getInstance().getPartyMemberRole().equals("2")) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeView() {
        back();
    }

    @Override
    public void showMessage(String text) {
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        ToastUtils.showBlackToast(SnapApplication.appContext, text);
    }

    @Override
    public void setFileAdapter(PartyLectureDetailFileAdapter adapter) {
        if (fileList != null) {
            fileList.setAdapter(adapter);
        }
    }

    @Override
    public void setImageAdapter(PartyLectureDetailImageAdapter adapter) {
        if (picList != null) {
            picList.setAdapter(adapter);
        }
    }

    /**
     * Renders one loaded detail and stores the ids that later handlers need. It ends with the
     * calendar prompt, which depends on meetingSwitch and meetingTime assigned above.
     */
    @Override
    public void showDetail(PartyLectureDetailBodyInfo info) {
        //获取群组聊天id
        teamId = info.getTeamId();

        this.creatorId = info.getUserId();
        //获取会议文件id
        dirId = info.getDirId();
        //获取会议图片id
        imageDirId = info.getImageDir();

        //会议id
        meetingId = info.getMeetingId();
        //会议状态
        meetingSwitch = info.getMeetingSwitchNow();
        //会议名称
        meetingName = info.getMeetingName();
        meetingNameText.setText(meetingName);
        //会议发起者
        creatorHintText.setText(info.getUserName());
        //日期
        dateText.setText(DateUtils.formatTimestamp(info.getModifyTime(), "MM-dd HH:mm"));

        //地点和时间
        meetingTime = info.getTime();
        // Example: a time on 5 March at 14:30 and the place "Room 3" give "03-05 14:30 " followed
        // by the place tip string formatted with "Room 3".
        String placeValue = DateUtils.formatTimestamp(info.getTime(), "MM-dd HH:mm") + " "
                + String.format(getString(R.string.meeting_group_detail_place_tip), info.getPlace());
        placeText.setText(placeValue);

        //会议内容
        contentText.setText(info.getContentDisplay());

        //已读人员列表
        if (info.getReadedMembers() != null && info.getMembers() != null) {
            // The string receives the total member count, then the readed count; for example, 12
            // members with 5 readed pass "12" and "5". Html.fromHtml renders any markup in the
            // resource.
            memberCount = info.getMembers().length;
            String format = getResources().getString(R.string.meet_has_read, String.valueOf(memberCount), String.valueOf(info.getReadedMembers().length));
            readedStatusText.setText(Html.fromHtml(format));
        } else {
            // The row is hidden when either array is missing, and memberCount then stays as it
            // was.
            readedLayout.setVisibility(View.GONE);
        }

        //会议签到情况
        signedLayout.setVisibility(View.VISIBLE);
        if (info.getSignedMemebers() != null) {
            signedCount = info.getSignedMemebers().length;
            // Uses memberCount from the readed branch as the total; for example, 12 members with 4
            // signed pass "12" and "4".
            String format = getResources().getString(R.string.meeting_has_signed, String.valueOf(memberCount), String.valueOf(signedCount));
            signedStatusText.setText(Html.fromHtml(format));
        } else {
            signedLayout.setVisibility(View.GONE);
        }

        //会议音、视频id
        this.videoConferenceId = info.getVideoConferenceId();
        this.voiceConferenceId = info.getVoiceConferenceId();

        //角色为"2"且会议未结束时才显示该按钮
        if (TextUtils.equals(UserPreferences.getInstance().getPartyMemberRole(), "2") && !TextUtils.equals("2", meetingSwitch)) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Only the "2" state sets the badge. Other states leave the image as the layout or an
        // earlier load left it.
        if (TextUtils.equals("2", meetingSwitch)) {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setBackgroundResource(R.drawable.team_meet_detail_end);
        }
        //提示加入到日程
        addToCalendar(info.getContentDisplay(),info.getTime());
    }

    /**
     * Builds the cancel confirmation once and then reuses it. The OK listener reads meetingId when
     * clicked, so it uses the latest loaded id rather than the id present when the dialog was
     * built.
     */
    public ConfirmDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(R.string.party_lecture_detail_confirm_to_finish);
            confirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.confirmCourse(meetingId);
                }
            });
        }
        return confirmDialog;
    }

    @Override
    public void onLoadStart(boolean canRefresh) {
        // canRefresh true means the pull header is already showing, so no second indicator is
        // shown. onLoadFinish mirrors this.
        if (!canRefresh) {
            showLoading();
        }
    }

    @Override
    public void onLoadFinish(boolean canRefresh) {
        if (!canRefresh) {
            hideLoading();
        }
    }

    /**
     * Ends the pull header's refreshing state when the presenter reports that the detail request
     * finished.
     */
    @Override
    public void onDetailRequestFinished() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Removes the calendar entry matched by meetingName and reloads, so that meetingSwitch and the
     * cancel button reflect the new state. It then shows the distribute prompt.
     */
    @Override
    public void onConfirmSuccess() {
        PartyLectureCalendarHelper.removeCalendarEvent(getActivity(), meetingName);
        if (presenter != null) {
            //重新获取数据，刷新会议状态
            presenter.loadDetail(discussId, false);
        }
        showDistributeDialog();
    }

    /**
     * 跳至已签到详情页面
     *
     * @param view
     */
    public void gotoSignedDetailPage(View view) {
        // Passes the meeting id together with memberCount and signedCount from the last
        // showDetail.
        Intent intent = new Intent(this, MeetingSignMembersActivity.class);
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        intent.putExtra("all_members", memberCount);
        intent.putExtra("signed_members", signedCount);
        startActivity(intent);
    }

    /**
     * 跳至已读列表界面
     *
     * @param view
     */
    public void gotoReadedDetailPage(View view) {
        Intent intent = new Intent(this, TeamMeetingReadActivity.class);
        intent.putExtra("TEAM_TEAM_ID", meetingId);
        // The readed text becomes the next page's title only when it is non-empty, which happens
        // after a load has filled it.
        if (readedStatusText != null && !readedStatusText.getText().toString().isEmpty()) {
            intent.putExtra("title_bar_title", readedStatusText.getText().toString());
        }
        startActivity(intent);
    }


    /**
     * 跳至语音会议界面
     *
     * @param view
     */
    public void sendVoiceMeeting(View view) {
        // With a channel id, this joins that channel as voice. Otherwise it opens
        // TeleconfrenceActivity with type voice, the meeting and team ids, and tag "1".
        if (!TextUtils.isEmpty(channelId)) {
            joinChannel("voice");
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
     * 跳至视频会议界面
     *
     * @param view
     */
    public void sendVideoMeeting(View view) {
        // Uses the same routing as sendVoiceMeeting, with type video.
        if (!TextUtils.isEmpty(channelId)) {
            joinChannel("video");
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
     * 上传会议图片
     *
     * @param view
     */
    public void selectPic(View view) {
        // The picked paths are read back in onActivityResult from the outputList extra.
        ImageSelectorActivity.start(getActivity(), SELECT_MAX_PIC, 1, false, false, true, false);
    }

    /**
     * Handles only RESULT_OK with request code 66. Each non-empty path becomes one upload task,
     * which is both queued and saved to the database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 66) {
            if (data == null) {
                return;
            }
            // The extra is cast unchecked to ArrayList<String>. A missing extra gives null, and
            // then nothing is uploaded.
            ArrayList<String> selectedPhotos = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (selectedPhotos != null && selectedPhotos.size() > 0) {

                //将选择的图片逐个加入上传队列，并保存到上传数据库中
                for (String filePath : selectedPhotos) {
                    if (!TextUtils.isEmpty(filePath)) {
                        RequestParams uploadParams = new RequestParams();
                        File uploadFile = new File(filePath);
                        uploadParams.put("pathId", String.valueOf(imageDirId));
                        // A missing file only prints the stack trace; the task is still queued
                        // without the mfiles part.
                        try {
                            uploadParams.put("mfiles", uploadFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        uploadParams.put("groupId", teamId);

                        // The same task object is queued and then persisted, so the saved row
                        // describes exactly what UploadManager received.
                        UploadTaskVO uploadTaskVO = new UploadTaskVO(teamId, "groupMeeting"
                                , ImUrls.getSimpleUploadBaseUrl(), uploadParams, filePath, uploadFile.getName(), String.valueOf(imageDirId));
                        UploadManager.getInstance().enqueue(uploadTaskVO);
                        SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(uploadTaskVO);
                    }
                }
            }
        }
    }


    /**
     * 查看更多文件
     *
     * @param view
     */
    public void moreFile(View view) {
        // Opens the meeting file folder in GroupFileActivity as a group disk, with both upload and
        // folder creation disabled.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanManager.creatorIdKey, creatorId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(dirId));
        //展示目录
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.party_lecture_detail_file_text));
        //不可以上传文件，不可以新建目录
        intent.putExtra("can_upload_file", false);
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    /**
     * 查看更多图片
     *
     * @param view
     */
    public void gotoMorePicPage(View view) {
        // Unlike moreFile, this disables only folder creation; can_upload_file is not passed for
        // the image folder.
        Intent intent = new Intent(getActivity(), GroupFileActivity.class);
        intent.putExtra(PanManager.creatorIdKey, creatorId);
        intent.putExtra(PanManager.groupIdKey, teamId);
        intent.putExtra(PanManager.msgTypeKey, "group");
        intent.putExtra(PanManager.currentPathIdKey, String.valueOf(imageDirId));
        //展示图片目录
        intent.putExtra(PanManager.currentPathNameKey, getString(R.string.party_lecture_detail_image_text));
        //不可以新建目录
        intent.putExtra("can_create_file_dir", false);
        getActivity().startActivity(intent);
    }

    /**
     * Builds a ChannelActivity intent for channelId. If ChannelActivity is already on top, this
     * activity finishes and the new one starts two seconds later from the application context.
     */
    private void joinChannel(String communicationType) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(meetingType)) {
            return;
        }

        // 群组音视频
        final Intent intent = new Intent(getActivity(), ChannelActivity.class);
        intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
        intent.putExtra("EXTRA_CHANNEL_ID", channelId);
        intent.putExtra("media_meeting_entry", true);
        //audio video
        intent.putExtra("type", communicationType);

        // "video" gets the video calling type; any other type the voice one.
        if (TextUtils.equals("video", communicationType)) {
            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO);
        } else {
            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE);
        }

        // The top activity comes from AppActivityManager. The exact class comparison means a
        // subclass of ChannelActivity does not count as being on top.
        Activity activity = AppActivityManager.getInstance().getTopActivity();
        boolean channelOnTop = activity.getClass().equals(ChannelActivity.class);
        if (channelOnTop){
            //如果当前页面是会议界面逻辑，流程：先finish当前页面，再打开新页面
            finish();
            // The delayed start runs on the looper of the thread that created this Handler, after
            // finish(). Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);
                }
            },2000);
        }else {
            startActivity(intent);
        }
    }

    /**
     * 跳至查看签到二维码页面
     *
     * @param view
     */
    public void gotoSignQrcodePage(View view) {
        // Opens the QR code page for meetingId with type "meeting"; initData shows this entry only
        // for role "2".
        Intent intent = new Intent();
        intent.setClass(getActivity(), MeetingGroupQrcodeActivity.class);
        intent.putExtra("id", meetingId);
        intent.putExtra("type", "meeting");
        getActivity().startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Each UploadImageSuccess event triggers a non-pull reload, so the image grid picks up the new
     * upload.
     */
    @UIEventHandler(UIEventType.UploadImageSuccess)
    public void eventOnUploadImageSuccess(UIEvent event) {
        //上传图片成功后刷新界面
        presenter.loadDetail(discussId, false);
    }

    /**
     * Does nothing until a load has set teamId. Otherwise it records the chat id and type in
     * ImHelper's static fields, then opens the group chat.
     */
    public void gotoPartyLectureGroup(View view) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), PartyLectureGroupChatActivity.class);
        intent.putExtra("discussionGroupId", teamId);
        intent.putExtra("name", meetingName);
        intent.putExtra("creatorId", creatorId);

        // These statics are set before startActivity, so they already hold this chat when the chat
        // page starts.
        ImHelper.currentChatId = teamId;
        ImHelper.currentChatType = "groupCourse";

        getActivity().startActivity(intent);
    }

    /**
     * Offers once per discussId to add the meeting to the calendar. The flag is set as soon as the
     * dialog is shown, so declining or dismissing also counts as offered.
     */
    public void addToCalendar(final String content,final long startMillis) {
        //如果提示过添加会议到日程，或者当前会议已经结束，或者当前会议过期，就不再提示
        if (UserPreferences.getInstance().isFlagSet(discussId)
                || TextUtils.equals("2", meetingSwitch)
                || meetingTime < System.currentTimeMillis()) {
            return;
        }

        //提醒用户将会议添加到日程中
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.party_lecture_detail_add_to_calendar);
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // meetingName is passed here and also to removeCalendarEvent in onConfirmSuccess,
                // so the entry added here is the one that call matches.
                PartyLectureCalendarHelper
                        .addCalendarEvent(getActivity(), meetingName, content, startMillis,
                                new PartyLectureCalendarHelper.CalendarCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtils.showToastRes(SnapApplication.appContext, R.string.party_lecture_add_calendar_success);
                                    }

                                    @Override
                                    public void onFail() {
                                        ToastUtils.showToastRes(SnapApplication.appContext, R.string.party_lecture_add_calendar_fail);
                                    }
                                });
            }
        });
        confirmDialog.show();
        UserPreferences.getInstance().markFlagSet(discussId);
    }

    /**
     * Builds a new dialog on each call instead of reusing the confirmDialog field.
     */
    private void showDistributeDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.party_lecture_detail_distribute_experience);
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmDialog.show();
    }
}
