/*
 * Shows one team discussion or one team meeting on a detail screen: a list header holds the post
 * or meeting, and the list below holds its comments, with liking, commenting, deleting or editing,
 * and entry into audio or video conferences. A boolean intent extra picks the mode. loadDetail
 * posts the id and page number, parses the reply as a discussion or meeting response, and the show
 * and bind methods fill the header. They then replace or append the comment list according to the
 * loadingMore flag that onRefresh and onLoadMore set. Like, comment and delete requests update the
 * header counters from their displayed text and broadcast UpdateTeamMainMsg. Incoming UI events
 * can force a reload, report that the user left the team, or supply a live conference channel that
 * the join buttons then use.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.meetingsign.MeetingSignMembersActivity;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.adapter.TeamDiscussCommentAdapter;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.reponse.TeamCommentResponse;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.TeamDiscussDetailResponse;
import com.neusoft.snap.reponse.TeamMeetContent;
import com.neusoft.snap.reponse.TeamMeetDetailResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamDiscussDetail;
import com.neusoft.snap.reponse.team.inner.TeamMeetDetail;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群讨论详情
 */

public class TeamDiscussDetailActivity extends TeamBaseActivity implements OnClickListener, XListView.XListViewListener {
    private SnapTitleBar titleBar;

    /**
     * header
     */
    private ImageView headImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView dateText;
    private TextView infoText;
    //是否已读
    private TextView readStatusText;
    private TextView contentText;
    private TextView creatorText;
    private TextView themeText;
    private SnapWrapLayout picLayout;
    //已读、已签名视图
    private RelativeLayout readMembersLayout;
    private RelativeLayout signedLayout;
    private TextView signedStatusText;
    private ImageView meetStateIcon;
    //会议总人数
    private int allMembersCount;
    //会议已签名人数
    private int signedMembersCount;

    private LinearLayout praiseLayout;
    private ImageView praiseIcon;
    private TextView praiseCountText;
    private TextView commentCountText;
    //音频会议视频会议区域--store媒体ID
    private RelativeLayout videoLayout;
    private RelativeLayout voiceLayout;
    private TextView videoText;
    private TextView voiceText;
    /**
     * Conference ids read from the meeting body in bindMeetContent; when non-empty, showMeetDetail
     * relabels the matching button as a join action.
     */
    private String videoConferenceId;
    private String voiceConferenceId;
    //音视频会议状态通知--store频道ID和会议类型
    private String conferenceChannelId;
    private String eventType;

    /**
     * 群讨论详情id
     */
    private String discussId;

    /**
     * 会议详情id
     */
    private String meetingId;

    private XListView listView;
    private TeamDiscussCommentAdapter commentAdapter;

    private EditText commentInput;
    private Button publishButton;

    //图片加载类
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared comment list handed to the adapter. A refresh replaces it with the list from the
     * reply, a load-more appends to it, and a new comment is inserted at index 0.
     */
    private List<TeamDiscussComment> comments = new ArrayList<TeamDiscussComment>();

    /**
     * 当前讨论是否已赞
     */
    private boolean liked;

    //是否是讨论标志位
    private boolean isDiscuss;

    /**
     * Set only by onLoadMore and read by the show methods to pick append over replace; cleared
     * once a page with comments arrives.
     */
    private boolean loadingMore;
    /**
     * 1-based page number sent with each detail request; restoreCurrentPage steps it back when a
     * load-more fails.
     */
    private int currentPage;
    /**
     * Limits the blocking loading indicator to the very first request; later loads rely on the
     * list's own refresh and load-more indicators.
     */
    private boolean firstLoad = true;

    /**
     * initViews must run before initData, because initData uses the list view and picture layout
     * that initViews looks up. Listeners are bound last, once every view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_dynam_detail);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Reads the target id, team id and mode from the intent, then requests page 1. TEAM_TYPE
     * defaults to true, so an intent without it opens in discussion mode. Meeting mode hides the
     * picture grid, because only discussions carry images.
     */
    private void initData() {
        commentAdapter = new TeamDiscussCommentAdapter(this);
        listView.setAdapter(commentAdapter);
        Intent intent = getIntent();
        discussId = intent.getStringExtra("TEAM_DISCUSS_ID");
        teamId = intent.getStringExtra("TEAM_TEAM_ID");
        isDiscuss = intent.getBooleanExtra("TEAM_TYPE", true);

        if (!isDiscuss) {
            picLayout.setVisibility(View.GONE);
        }
        currentPage = 1;
        loadDetail(currentPage);
    }

    /**
     * A change made elsewhere to this discussion triggers a full reload. onRefresh resets paging,
     * so the comment list is replaced rather than appended.
     */
    @UIEventHandler(UIEventType.UpdateDiscussDetailMsg)
    public void eventOnUpdateDiscussDetail(UIEvent event) {
        // An external update reloads from page 1, as a pull refresh does.
        onRefresh();
    }

    /**
     * The right title action is mode dependent: in discussion mode it asks to delete, in meeting
     * mode it opens the meeting editor. The header and footer views all route to this activity's
     * onClick, which dispatches by tag or id.
     */
    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDiscuss) {
                    showDeleteDialog();
                } else {
                    openEditMeeting();
                }
            }
        });
        praiseLayout.setOnClickListener(this);
        listView.setXListViewListener(this);
        publishButton.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
    }

    /**
     * Reacts only when the exited group matches this screen's team, and shows the supplied reason
     * in the base class dialog.
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String message = (String) event.getData("group_exit_reason_msg");
        String groupId = (String) event.getData("groupId");
        if (TextUtils.equals(groupId, teamId)) {
            showGroupChangeInfoDialog(message);
        }
    }

    /**
     * Opens the meeting editor in edit mode (the create flag is false). It passes meetingId, which
     * is known only after bindMeetContent has run on a loaded reply.
     */
    private void openEditMeeting() {
        Intent intent = new Intent(TeamDiscussDetailActivity.this, TeamMeetEditActivity.class);
        intent.putExtra("meeting_create_flag", false);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("MEETING_ID", meetingId);
        startActivity(intent);
    }

    /**
     * Deletion runs only after the user confirms. The dialog is dismissed right after the request
     * starts, and deleteDiscuss reports the result on its own.
     */
    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(this.getString(R.string.team_group_confirm_delete));
        dialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDiscuss();
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Most widgets live in a header view inflated separately and added to the XListView, so they
     * scroll with the comments. The input box and publish button are looked up in the activity
     * layout itself.
     */
    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.team_detail_title_bar);

        View headerView = LayoutInflater.from(this).inflate(R.layout.team_dynam_detail_listview_header, listView, false);
        headImage = (ImageView) headerView.findViewById(R.id.team_dynam_head_img);
        titleText = (TextView) headerView.findViewById(R.id.team_dynam_one);
        subtitleText = (TextView) headerView.findViewById(R.id.team_dynam_two);
        dateText = (TextView) headerView.findViewById(R.id.team_dynam_date);
        infoText = (TextView) headerView.findViewById(R.id.team_dynam_three);
        readStatusText = (TextView) headerView.findViewById(R.id.team_read_status);
        readMembersLayout = (RelativeLayout) headerView.findViewById(R.id.read_members_rl);
        signedLayout = (RelativeLayout) headerView.findViewById(R.id.signed_layout);
        signedStatusText = (TextView) headerView.findViewById(R.id.signed_layout_read_status);
        contentText = (TextView) headerView.findViewById(R.id.team_dynam_content);
        picLayout = (SnapWrapLayout) headerView.findViewById(R.id.team_dynam_pic_layout);
        praiseLayout = (LinearLayout) headerView.findViewById(R.id.team_detail_header_praise_num_layout);
        praiseIcon = (ImageView) headerView.findViewById(R.id.team_detail_header_praise_iv);
        praiseCountText = (TextView) headerView.findViewById(R.id.team_detail_header_praise_num);
        commentCountText = (TextView) headerView.findViewById(R.id.team_detail_header_comment_num);
        videoLayout = (RelativeLayout) headerView.findViewById(R.id.send_video_layout);
        videoText = (TextView) headerView.findViewById(R.id.send_video_textview);
        voiceLayout = (RelativeLayout) headerView.findViewById(R.id.send_voice_layout);
        voiceText = (TextView) headerView.findViewById(R.id.send_voice_textview);

        listView = (XListView) findViewById(R.id.team_detail_listview);
        listView.addHeaderView(headerView);
        commentInput = (EditText) findViewById(R.id.team_detail_praise_comment);
        publishButton = (Button) findViewById(R.id.team_detail_publish);

        creatorText = (TextView) headerView.findViewById(R.id.team_dynam_team_creator);
        themeText = (TextView) headerView.findViewById(R.id.team_dynam_team_theme);
        meetStateIcon = (ImageView) headerView.findViewById(R.id.team_dynam_meet_state);

        setupListView();
    }

    /**
     * Enables pull-to-refresh and manual load-more, with automatic load-more off. The refresh time
     * label is seeded with the current time.
     */
    private void setupListView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        listView.autoRefresh();
    }

    /**
     * Posts the same id for both modes under discussionId, together with the page number. The
     * reply is parsed as a discussion or meeting response depending on isDiscuss. Both callbacks
     * stop the list's refresh and load-more indicators, so they never stay spinning.
     */
    private void loadDetail(final int page) {
        RequestParams params = new RequestParams();
        params.put("discussionId", discussId);
        params.put("page", String.valueOf(page));
        RequestHelper.postWithTenantParam(ImUrls.getDiscussionDetailUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (firstLoad) {
                    showLoading();
                    firstLoad = false;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                // In discussion mode, a success code whose discussion is null or has an empty id
                // means the post no longer exists. A non-cancelable dialog then closes the screen
                // once it is acknowledged.
                if (isDiscuss) {
                    TeamDiscussDetailResponse discussDetailResponse = JsonUtils.fromJson(response.toString(), TeamDiscussDetailResponse.class);
                    if (discussDetailResponse != null && TextUtils.equals(discussDetailResponse.code, "0")) {
                        if (discussDetailResponse.discussion != null && !TextUtils.isEmpty(discussDetailResponse.discussion.id)) {
                            showDiscussDetail(discussDetailResponse.discussion);
                        } else {
                            final MessageDialog dialog = new MessageDialog(getActivity());
                            dialog.setCancelable(false);
                            dialog.setContent(getString(R.string.team_group_discuss_deleted));
                            dialog.setOkListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
                        restoreCurrentPage(page);
                    }
                } else {
                    // Meeting mode only needs a success code and a non-null body; there is no
                    // separate deleted-meeting branch.
                    TeamMeetDetailResponse meetDetailResponse = JsonUtils.fromJson(response.toString(), TeamMeetDetailResponse.class);
                    if (meetDetailResponse != null && TextUtils.equals(meetDetailResponse.code, "0") && meetDetailResponse.discussion != null) {
                        showMeetDetail(meetDetailResponse.discussion);
                    } else {
                        ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
                        restoreCurrentPage(page);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                hideLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                restoreCurrentPage(page);
                ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }

    /**
     * Undoes the increment from onLoadMore so the same page is asked for again. Example: page 3
     * fails while currentPage is 3, so it becomes 2 and the next load-more requests 3 again. If a
     * refresh has reset currentPage to 1 meanwhile, the values differ and nothing changes. Page 1
     * is never decremented.
     */
    private void restoreCurrentPage(int page) {
        if (page > 1 && currentPage == page) {
            currentPage = page - 1;
        }
    }

    /**
     * bindMeetContent runs first because it stores the conference ids that the join labels below
     * depend on. Like state and counts come from the reply, and the counters' text is later parsed
     * back by toggleLike and submitComment.
     */
    private void showMeetDetail(TeamMeetDetail teamMeetDetail) {
        bindMeetContent(teamMeetDetail.bodyParameter);
        liked = teamMeetDetail.likeStatus;
        praiseIcon.setBackgroundResource(liked ? R.drawable.team_praise : R.drawable.team_unpraise);
        praiseCountText.setText(String.valueOf(teamMeetDetail.likeCount));
        commentCountText.setText(String.valueOf(teamMeetDetail.commentCount));
        //判断当前会议此时存在音视频，音视频会议显示加入会议
        if (!(TextUtils.isEmpty(voiceConferenceId))) {
            voiceText.setText(getString(R.string.team_meeting_join_voice_meeting));
        }
        if (!(TextUtils.isEmpty(videoConferenceId))) {
            videoText.setText(getString(R.string.team_meeting_join_video_meeting));
        }

        // A page with no comments leaves both the list and loadingMore untouched, so an empty
        // load-more does not clear what is shown.
        if (teamMeetDetail.comments != null && !teamMeetDetail.comments.isEmpty()) {
            if (loadingMore) {
                loadingMore = false;
                comments.addAll(teamMeetDetail.comments);
            } else {
                comments = teamMeetDetail.comments;
            }
            commentAdapter.setComments(comments);
        }
    }

    /**
     * Same header and comment handling as the meeting path. The audio and video conference areas
     * are hidden, because they apply only to meetings.
     */
    private void showDiscussDetail(TeamDiscussDetail detail) {
        bindDiscussContent(detail);
        liked = detail.likeStatus;
        praiseIcon.setBackgroundResource(liked ? R.drawable.team_praise : R.drawable.team_unpraise);
        praiseCountText.setText(String.valueOf(detail.likeCount));
        commentCountText.setText(String.valueOf(detail.commentCount));
        if (detail.comments != null && !detail.comments.isEmpty()) {
            if (loadingMore) {
                loadingMore = false;
                comments.addAll(detail.comments);
            } else {
                comments = detail.comments;
            }
            commentAdapter.setComments(comments);
        }
        voiceLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the header for a meeting and returns early on a null body. For the meeting's own
     * creator, the title action is labelled, then hidden when the state is "0" or "2" and shown
     * again for any other state.
     */
    private void bindMeetContent(TeamMeetContent teamMeetContent) {
        if (teamMeetContent == null) {
            return;
        }

        if (TextUtils.equals(teamMeetContent.userId, UserProfileManager.getInstance().getUserId())) {
            String rightText = getString(isDiscuss ? R.string.team_group_delete_discuss : R.string.team_group_edit_meeting);
            titleBar.setRightLayoutText(rightText);
            String states = teamMeetContent.meetingSwitchNow;
            //如果已取消或已结束，不显示编辑图标
            if (TextUtils.equals(states, "0") || TextUtils.equals(states, "2")) {
                titleBar.hideRightLayout();
            }
        }

        meetingId = teamMeetContent.meetingId;
        voiceConferenceId = teamMeetContent.voiceConferenceId;
        videoConferenceId = teamMeetContent.videoConferenceId;
        //判断会议的状态，头象图标改变
        if (teamMeetContent.meetingSwitchNow.equals("0")) {
            headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_meeting_cancel));
            meetStateIcon.setVisibility(View.VISIBLE);
            meetStateIcon.setBackgroundResource(R.drawable.team_meet_detail_cancel);
        } else if (teamMeetContent.meetingSwitchNow.equals("2")) {
            headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_meeting_end));
            meetStateIcon.setVisibility(View.VISIBLE);
            meetStateIcon.setBackgroundResource(R.drawable.team_meet_detail_end);
        } else {
            headImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_meeting));
            if (TextUtils.equals(teamMeetContent.userId, UserProfileManager.getInstance().getUserId())) {
                titleBar.showRightLayout();
            }
            meetStateIcon.setVisibility(View.GONE);
        }

        titleText.setText(teamMeetContent.meetingName);
        subtitleText.setText(teamMeetContent.userName);
        dateText.setText(DateUtils.formatTimestamp(teamMeetContent.modifyTime, "MM-dd HH:mm"));
        // The info line joins the meeting time and place, for example "05-14 09:30 Room 2". Both
        // timestamps use the same month-day hour-minute pattern.
        String info = DateUtils.formatTimestamp(teamMeetContent.time, "MM-dd HH:mm") + " " + teamMeetContent.place;
        infoText.setText(info);
        contentText.setText(teamMeetContent.contentDisplay);
        String creatorString = String.format(getString(R.string.team_group_discuss_creator), teamMeetContent.userName);
        creatorText.setText(creatorString);
        themeText.setText(teamMeetContent.theme);

        //已读数据
        readMembersLayout.setVisibility(View.VISIBLE);
        if (teamMeetContent.readedMembers != null && teamMeetContent.members != null) {
            String readStr = getResources().getString(R.string.meet_has_read, String.valueOf(teamMeetContent.members.size()), String.valueOf(teamMeetContent.readedMembers.size()));
            readStatusText.setText(Html.fromHtml(readStr));
        } else {
            readMembersLayout.setVisibility(View.GONE);
        }
        readMembersLayout.setOnClickListener(this);

        //已签名数据
        signedLayout.setVisibility(View.VISIBLE);
        if (teamMeetContent.signedMembers != null && teamMeetContent.members != null) {
            allMembersCount = teamMeetContent.members.size();
            signedMembersCount = teamMeetContent.signedMembers.size();
            String signedStr = getResources().getString(R.string.meeting_has_signed, String.valueOf(allMembersCount), String.valueOf(signedMembersCount));
            signedStatusText.setText(Html.fromHtml(signedStr));
        } else {
            signedLayout.setVisibility(View.GONE);
        }
        signedLayout.setOnClickListener(this);
    }

    /**
     * Fills the header from the poster's profile fields and the JSON text in bodyParameter. The
     * delete label is set only when the current user posted the discussion.
     */
    private void bindDiscussContent(TeamDiscussDetail detail) {
        if (TextUtils.equals(detail.sourceUserId, UserProfileManager.getInstance().getUserId())) {
            String rightText = getString(isDiscuss ? R.string.team_group_delete_discuss : R.string.team_group_discuss_more);
            titleBar.setRightLayoutText(rightText);
        }

        String avatarUrl = ImUrls.getSmallAvatarUrl(detail.sourceUserId);
        imageLoader.displayImage(avatarUrl, headImage);
        titleText.setText(detail.sourceUserName);
        subtitleText.setText(detail.sourceUserPosition);
        dateText.setText(DateUtils.formatTimestamp(detail.createTime, "MM-dd HH:mm"));
        String info = detail.sourceUserCompany + " " + detail.sourceUserDept;
        infoText.setText(info);

        if (!TextUtils.isEmpty(detail.bodyParameter)) {
            TeamDiscussContentResponse discussContentResponse = JsonUtils.fromJson(detail.bodyParameter, TeamDiscussContentResponse.class);
            if (discussContentResponse != null && discussContentResponse.content != null) {
                TeamDiscussContent discussContent = discussContentResponse.content;
                contentText.setText(discussContent.text);
                // For an imgList such as "a,b,c", split gives three entries and three thumbnails.
                // A value of only commas splits to zero entries, so the grid is hidden.
                if (!TextUtils.isEmpty(discussContent.imgList) && discussContent.imgList.split(",").length > 0) {
                    String[] imgUrlArray = discussContent.imgList.split(",");
                    picLayout.setVisibility(View.VISIBLE);
                    // 每次刷新都会调用该方法，图片视图只添加一次
                    if (picLayout.getChildCount() == 0) {
                        int index = 0;
                        for (String url : imgUrlArray) {
                            ImageView imgView = new ImageView(this);
                            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            picLayout.addView(imgView);
                            url = ImUrls.getMobileImageUrl(url);
                            imageLoader.displayImage(url, imgView);
                            ImageVO imgVO = new ImageVO();
                            imgVO.setPosition(index);
                            imgVO.setImgUrlArr(imgUrlArray);
                            imgView.setTag(imgVO);
                            imgView.setOnClickListener(this);
                            index++;
                        }
                    }
                } else {
                    picLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @param like：true-点赞，false-取消赞
     */
    private void toggleLike(final boolean like) {
        // Sends the discussion id to either the like or the cancel-like URL, chosen by the
        // requested state. The count is updated locally from the displayed text instead of
        // reloading. Example: "5" becomes "6" on like. On cancel-like at "0", neither the icon nor
        // the count changes, but liked is still set.
        RequestParams params = new RequestParams();
        params.put("resourceId", discussId);
        String url = like ? ImUrls.getDiscussionSupportUrl() : ImUrls.getCancelSupportUrl();
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        liked = like;
                        int likeCount = Integer.valueOf(praiseCountText.getText().toString());
                        if (like) {
                            praiseIcon.setBackgroundResource(R.drawable.team_praise);
                            praiseCountText.setText(String.valueOf(likeCount + 1));
                        } else if (likeCount >= 1) {
                            praiseIcon.setBackgroundResource(R.drawable.team_unpraise);
                            praiseCountText.setText(String.valueOf(likeCount - 1));
                        }
                        // Broadcasting UpdateTeamMainMsg lets listening screens refresh their copy
                        // of the like count.
                        UIEvent uiEvent = new UIEvent();
                        uiEvent.setType(UIEventType.UpdateTeamMainMsg);
                        UIEventManager.getInstance().broadcast(uiEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, msg);
            }
        });
    }

    /**
     * Checks connectivity before sending anything. The type field tells the server whether a
     * discussion or a meeting is being deleted. Only a "0" code closes the screen, with RESULT_OK
     * for the caller; any other code dismisses the loading indicator silently.
     */
    private void deleteDiscuss() {
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("teamId", teamId);
            params.put("discussionId", discussId);
            String type = isDiscuss ? "discussion" : "meeting";
            params.put("type", type);
            RequestHelper.postWithTenantParam(ImUrls.getDiscussionDeleteUrl(), params, new JsonResponseHandler() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    try {
                        if (TextUtils.equals(response.getString("code"), "0")) {
                            ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.team_group_delete_success));
                            UIEvent uiEvent = new UIEvent();
                            uiEvent.setType(UIEventType.UpdateTeamMainMsg);
                            UIEventManager.getInstance().broadcast(uiEvent);
                            setResult(Activity.RESULT_OK, null);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.team_group_delete_failed));
                }
            });
        } else {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }
    }

    /**
     * Sends the input text with the target id and type, and clears the box before the reply
     * arrives. On success the returned comment goes to the top of the list, and the displayed
     * comment count, parsed from its text, goes up by one.
     */
    private void submitComment() {
        RequestParams params = new RequestParams();
        params.put("commentedId", discussId);
        params.put("content", commentInput.getText());
        String type = isDiscuss ? "discussion" : "meeting";
        params.put("commentedType", type);
        commentInput.setText("");
        RequestHelper.postWithTenantParam(ImUrls.getDiscussionCommentUrl(), params, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                TeamCommentResponse commentResponse = JsonUtils.fromJson(response.toString(), TeamCommentResponse.class);
                if (commentResponse != null && TextUtils.equals(commentResponse.code, "0")) {
                    comments.add(0, commentResponse.comment);
                    commentAdapter.setComments(comments);
                    String number = commentCountText.getText().toString();
                    int num = Integer.parseInt(number);
                    commentCountText.setText(String.valueOf(num + 1)); //更新动态评论数目
                    SnapUtils.hideSoftInput(TeamDiscussDetailActivity.this, commentInput);
                    UIEvent uiEvent = new UIEvent();
                    uiEvent.setType(UIEventType.UpdateTeamMainMsg);
                    UIEventManager.getInstance().broadcast(uiEvent);
                } else {
                    ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this,
                            getString(R.string.team_group_upload_data_failed));
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                ToastUtils.showToastOnUiThread(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }


    /**
     * Image thumbnails are recognized by their ImageVO tag and open the full-screen pager at the
     * tapped position. Every other registered view has no tag and is dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        ImageVO tag = (ImageVO) v.getTag();
        Intent intent;
        if (tag != null) {
            intent = new Intent(this, ImagePagerActivity.class);
            String[] imageUrlStringArr = convertImageUrls(tag.getImgUrlArr());
            intent.putExtra("image_urls", imageUrlStringArr);
            intent.putExtra("position", tag.getPosition());
            startActivity(intent);
        } else {
            int id = v.getId();
            if (id == R.id.team_detail_header_praise_num_layout) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
                    return;
                }

                // isFastClick drops repeated taps, so rapid taps cannot send several like or
                // unlike requests with the same stale liked value.
                if (SnapUtils.isFastClick()) {
                    return;
                }
                // liked:It means you need to operate the opposite state
                toggleLike(!liked);
            } else if (id == R.id.team_detail_publish) {

                if (SnapUtils.isFastClick()) {
                    return;
                }
                // The keyboard is hidden first, then connectivity is checked, then empty input is
                // rejected, all before any request is made.
                SnapUtils.hideSoftInput(this, commentInput);
                if (NetworkUtils.isNetworkAvailable()) {
                    if (TextUtils.isEmpty(commentInput.getText())) {
                        ToastUtils.showToastOnUiThread(this,
                                getString(R.string.team_group_please_input_comment));
                        return;
                    }
                    submitComment();
                } else {
                    ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
                }
            } else if (id == R.id.read_members_rl) { //检查已读
                // The meeting id is passed under the TEAM_TEAM_ID key, and the read-count text,
                // when present, becomes the next screen's title.
                Intent nIntent = new Intent(this, TeamMeetingReadActivity.class);
                nIntent.putExtra("TEAM_TEAM_ID", meetingId);
                if (readStatusText != null && !readStatusText.getText().toString().isEmpty()) {
                    nIntent.putExtra("title_bar_title", readStatusText.getText().toString());
                }
                startActivity(nIntent);
            } else if (id == R.id.send_video_layout) { //加入视频会议
                // A known channel id means a conference is already running, so the user joins it
                // directly. Otherwise the conference screen opens with the meeting and team ids so
                // a conference can be started there.
                if (!TextUtils.isEmpty(conferenceChannelId)) {
                    joinMeeting("video");
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), TeleconfrenceActivity.class);                //先跳转到媒体会议主界面
                    intent.putExtra("type", "video");
                    intent.putExtra("meetingId", meetingId); //传会议ID
                    intent.putExtra("teamId", teamId);   //传分组ID
                    intent.putExtra("tag", "1");
                    startActivity(intent);
                }
            } else if (id == R.id.send_voice_layout) { //加入音频会议
                if (!TextUtils.isEmpty(conferenceChannelId)) {
                    joinMeeting("voice");
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), TeleconfrenceActivity.class);                //先跳转到媒体会议主界面
                    intent.putExtra("type", "voice");
                    intent.putExtra("meetingId", meetingId); //传会议ID
                    intent.putExtra("teamId", teamId);    //传分组ID
                    intent.putExtra("tag", "1");
                    startActivity(intent);
                }
            } else if (id == R.id.signed_layout) { //检查已签名
                // Passes the total and signed counts stored by bindMeetContent; both stay 0 if no
                // meeting reply with signed data has been bound.
                Intent nIntent = new Intent(this, MeetingSignMembersActivity.class);
                nIntent.putExtra("TEAM_TEAM_ID", meetingId);
                nIntent.putExtra("all_members", allMembersCount);
                nIntent.putExtra("signed_members", signedMembersCount);
                startActivity(nIntent);
            }
        }
    }

    /**
     * Maps each stored image path through ImUrls.getImageUrl for full-size viewing, while the
     * thumbnails use getMobileImageUrl. Returns null for a null or empty array, and the result
     * keeps the input's order.
     */
    private String[] convertImageUrls(String[] imgArr) {
        String[] imageUrlStringArr = null;
        if (imgArr != null && imgArr.length > 0) {
            imageUrlStringArr = new String[imgArr.length];
            int index = 0;
            for (String url : imgArr) {
                imageUrlStringArr[index] = ImUrls.getImageUrl(url);
                index++;
            }
        }
        return imageUrlStringArr;
    }

    /**
     * Resets to page 1 and clears loadingMore, so the next reply replaces the comment list.
     */
    @Override
    public void onRefresh() {
        loadingMore = false;
        currentPage = 1;
        loadDetail(currentPage);
    }

    /**
     * Advances the page before requesting it; restoreCurrentPage rolls it back if the request
     * fails.
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        currentPage++;
        loadDetail(currentPage);
    }

    /**
     * Both fields are overwritten on every event, even with empty values. An event with an empty
     * id therefore removes the direct-join path, but it does not revert a join label already
     * shown. A label changes only when both the type and the channel id are non-empty.
     */
    @UIEventHandler(UIEventType.RefreshMeetingState)
    public void handleMeetingState(UIEvent event) {
        eventType = event.getString("type");
        conferenceChannelId = event.getString("id");

        if (!TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(conferenceChannelId)) {
            if (TextUtils.equals("video", eventType)) {
                videoText.setText(getText(R.string.team_meeting_join_video_meeting));
            }
        }

        if (!TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(conferenceChannelId)) {
            if (TextUtils.equals("voice", eventType)) {
                voiceText.setText(getString(R.string.team_meeting_join_voice_meeting));
            }
        }

    }

    /**
     * 加入会议
     */
    private void joinMeeting(String type) {
        // Returns without effect when no channel id is known or the type is empty. A type of
        // "video" selects the video calling type, and any other value selects voice.
        if (TextUtils.isEmpty(conferenceChannelId) || TextUtils.isEmpty(type)) {
            return;
        } else {
            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
            intent.putExtra("EXTRA_CHANNEL_ID", conferenceChannelId);
            intent.putExtra("media_meeting_entry",true);
            intent.putExtra("type", type);
            if (type.equals("video")) {
                intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO);
            } else {
                intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE);
            }
            // When a ChannelActivity is already on top, this screen finishes and the new call
            // starts 2000 ms later from the application context. Starting an activity from a
            // non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the flag is added.
            if (AppActivityManager.getInstance().getTopActivity().getClass().equals(ChannelActivity.class)) {
                finish();
                final Intent finalIntent = intent;
                new Handler().postDelayed(new Runnable() {  //延迟2秒执行
                    @Override
                    public void run() {
                        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(finalIntent);
                    }
                }, 2000);
            } else {
                startActivity(intent);
            }
        }
    }


}
