/*
 * Shows and edits one chat group's profile: avatar, name, introduction, QR code, creator, member
 * grid, notification and pin switches, clearing history and dissolving the group. onCreate finds
 * the views, wires the click listeners and then reads the intent extras, so the view fields must
 * exist before initData runs. The from_meeting_group code chooses the load request and the type
 * string sent with pin, avatar, clear and QR actions: "4" meeting, "5" activity, "6" course,
 * anything else an ordinary group. Each load ends in bindTeamInfo, which stores the shared
 * teamInfo that isReadOnly and the click handlers later read.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapter.TeamInfoMemberAdapter;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PhotoPickerDialog;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群资料页活动，并实现图片选取监听器
 */
public class TeamInfoActivity extends TeamBaseActivity implements View.OnClickListener,
		PhotoPickerDialog.PhotoPickerListener {
	/**
	 * Views are looked up once in initViews and used by the listeners and by bindTeamInfo.
	 */
	private SnapTitleBar titleBar;

	private View photoLayout;

	private LinearLayout picLayout;
	private ImageView picArrow;
	private ImageView picImage;

	private LinearLayout nameLayout;
	private TextView nameText;
	private ImageView nameArrow;

	private LinearLayout introduceLayout;
	private TextView introduceText;
	private ImageView introduceArrow;

	private LinearLayout qrCodeLayout;
	private TextView clearText;

	private ImageView leaderImage;
	private TextView leaderName;

	private LinearLayout memberLayout;
	private UnScrollGridView memberGridView;
	private TextView memberNumText;

	private LinearLayout msgNotifyLayout;
	private CheckBox msgNotifyCheck;

	private LinearLayout chatTopLayout;
	private CheckBox chatTopCheck;

	private TeamInfoMemberAdapter adapter;

	private SnapColorButton dismissButton;

	private PhotoPickerDialog photoPickerDialog;

	/**
	 * Shared image loader, used for both the group avatar and the creator avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Mirrors the server's notify status: bindTeamInfo sets it true when notifyStatus is 0, and
	 * setNotifyEnabled changes it only after the server accepts the change.
	 */
	private boolean notifyEnabled;

	/**
	 * Null until the first load succeeds. While it is null, isReadOnly returns true and most click
	 * handlers do nothing.
	 */
	private TeamInfo teamInfo;
	private String currentUserId;

	/**
	 * Avatar id of the group. It is empty when the group has no avatar of its own, and
	 * onPhotoSelected may then fill it with a new random UUID.
	 */
	private String teamAvatar;
	private String teamName;

	/**
	 * Request codes for the two TeamInfoEditActivity launches, matched again in onActivityResult.
	 */
	private final int ACTION_UPDATE_TEAM_NAME = 101;
	private final int ACTION_UPDATE_TEAM_INTRODUCE = 102;

	/**
	 * Group kind code from the launching screen: "4", "5", "6" or null. Null falls through to the
	 * ordinary-group branches.
	 */
	private String fromMeetingGroup;
	/**
	 * Local pin state, read from the database in initData and flipped only when the server
	 * confirms a pin change.
	 */
	private boolean chatTop;
	/**
	 * Copied from the loaded TeamInfo. When true it blocks name and avatar edits and hides the
	 * dismiss button, even for admins.
	 */
	private boolean fiveMeeting;

	/**
	 * Created on first use by getClearChatDialog and reused after that.
	 */
	private ConfirmDialog confirmDialog = null;

	/**
	 * 为参数赋值并显示群资料页界面
	 * 
	 * @param activity
	 *            群活动窗口
	 * @param teamId
	 *            群id
	 * @param teamName
	 *            群名称
	 */
	public static void start(Activity activity, String teamId, String teamName) {
		// Without the from_meeting_group extra, initData reads null and the screen behaves as an
		// ordinary group.
		Intent intent = new Intent(activity, TeamInfoActivity.class);
		intent.putExtra("TEAM_TEAM_ID", teamId);
		intent.putExtra("TEAM_TEAM_NAME", teamName);
		activity.startActivity(intent);
	}

	/**
	 * 为参数赋值并显示群资料页界面，并添加群来自方式
	 * 
	 * @param activity
	 *            群活动窗口
	 * @param teamId
	 *            群id
	 * @param teamName
	 *            群名称
	 * @param fromMeetingGroup
	 *            群来自方式
	 */
	public static void start(Activity activity, String teamId, String teamName, String fromMeetingGroup) {
		// fromMeetingGroup is one of the kind codes "4", "5" or "6", and decides which load URL
		// and which type string are used.
		Intent intent = new Intent(activity, TeamInfoActivity.class);
		intent.putExtra("TEAM_TEAM_ID", teamId);
		intent.putExtra("TEAM_TEAM_NAME", teamName);
		intent.putExtra("from_meeting_group", fromMeetingGroup);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout first, then views, listeners and data; initData calls chatTopCheck, so initViews
		// must run before it.
		setContentView(R.layout.activity_team_info);
		initViews();
		bindListeners();
		initData();
	}

	/**
	 * 初始化相关数据
	 */
	private void initData() {
		// The picker reports back through onPhotoSelected, and onActivityResult forwards every
		// result to it.
		this.photoPickerDialog = new PhotoPickerDialog();
		this.photoPickerDialog.setListener(this);
		currentUserId = UserProfileManager.getInstance().getUserId();
		Intent intent = getIntent();
		teamId = intent.getStringExtra("TEAM_TEAM_ID");
		teamName = intent.getStringExtra("TEAM_TEAM_NAME");
		fromMeetingGroup = intent.getStringExtra("from_meeting_group");
		
		// 设置置顶状态
		int top = SnapDBManager.getInstance(SnapApplication.getInstance()).getTopFlag(teamId, "teamGroup");
        if (TextUtils.equals("4", fromMeetingGroup)){
            top = SnapDBManager.getInstance(SnapApplication.getInstance()).getTopFlag(teamId, "groupMeeting");
        } else if (TextUtils.equals("5", fromMeetingGroup)){
            top = SnapDBManager.getInstance(SnapApplication.getInstance()).getTopFlag(teamId, "groupActivity");
        } else if (TextUtils.equals("6", fromMeetingGroup)){
            top = SnapDBManager.getInstance(SnapApplication.getInstance()).getTopFlag(teamId, "groupCourse");
        }

        // Only a stored flag of 1 counts as pinned; any other value shows unpinned.
        this.chatTop = (top == 1);
        this.chatTopCheck.setChecked(this.chatTop);
		// With no network nothing is loaded, teamInfo stays null, and the screen stays read-only
		// with empty fields.
		if (NetworkUtils.isNetworkAvailable()) {
			loadInfo();
		}else{
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
		}
	}

	/** Loads the group's data through the request of its kind. */
	private void loadInfo() {
		// Code "5" has no request of its own and loads through the ordinary team-detail request.
		if (TextUtils.equals("4", fromMeetingGroup)){
			/*如果是会议群取群数据*/
			loadMeetingTeamInfo();
		} else if (TextUtils.equals("6", fromMeetingGroup)){
			/*如果是课程取群数据*/
			loadCourseTeamInfo();
		} else {
			loadTeamDetail();
		}
	}

	/**
	 * 如果是课程取群数据
	 */
	private void loadCourseTeamInfo(){
       // Course groups are looked up with the affair-data URL, keyed by "groupId" rather than
       // "teamId".
       RequestParams params = new RequestParams();
        params.put("groupId", teamId);
        RequestHelper.postWithTenantParam(ImUrls.getAffairDataUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject obj) {
            	hideLoading();
                TeamInfoResponse r = JsonUtils.fromJson(obj.toString(), TeamInfoResponse.class);
                // Only a response with code "0" and at least one data entry is used, and only its
                // first entry. Any other reply just hides the loading indicator and leaves the
                // screen as it was.
                if (r != null && TextUtils.equals(r.code, "0") && r.data != null && !r.data.isEmpty()) {
                    TeamInfo info = r.data.get(0);
                    bindTeamInfo(info);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	hideLoading();
            	ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.request_error));
            }
        });
	}
	
	/**
	 * 如果是会议群取群数据
	 */
	private void loadMeetingTeamInfo(){
        // Meeting groups use the conference-data URL with the same "groupId" key and the same
        // response handling as the course request.
        RequestParams params = new RequestParams();
        params.put("groupId", teamId);
        RequestHelper.postWithTenantParam(ImUrls.getConferenceDataUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject obj) {
            	hideLoading();
                TeamInfoResponse r = JsonUtils.fromJson(obj.toString(), TeamInfoResponse.class);
                if (r != null && TextUtils.equals(r.code, "0") && r.data != null && !r.data.isEmpty()) {
                    TeamInfo info = r.data.get(0);
                    bindTeamInfo(info);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	hideLoading();
            	ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.request_error));
            }
        });
	}
	/**
	 * Called from bindTeamInfo after teamInfo is stored, so the arrows match the current user's
	 * admin status: hidden for everyone who is not an admin.
	 */
	private void updateEditArrows(){
	    int visibility = isReadOnly() ? View.GONE : View.VISIBLE;
        picArrow.setVisibility(visibility);
        nameArrow.setVisibility(visibility);
        introduceArrow.setVisibility(visibility);
	}
	/**
	 * 绑定标题栏、群图片、群名称、群简介、群二维码、清除聊天记录、群主的头像
	 * 等ui响应事件；群成员op及其超出部分的响应事件；群消息通知、聊天置顶、解散群组响应事件。
	 */
	private void bindListeners() {
		// The title bar's left area closes the screen.
		this.titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Every row and avatar goes through onClick, which dispatches on the view id.
		this.photoLayout.setOnClickListener(this);
		this.picImage.setOnClickListener(this);
		this.leaderImage.setOnClickListener(this);
		this.leaderName.setOnClickListener(this);
		this.picLayout.setOnClickListener(this);
		this.nameLayout.setOnClickListener(this);
		this.introduceLayout.setOnClickListener(this);
		this.qrCodeLayout.setOnClickListener(this);
		this.clearText.setOnClickListener(this);
		this.memberLayout.setOnClickListener(this);
		this.msgNotifyLayout.setOnClickListener(this);
		this.chatTopLayout.setOnClickListener(this);
		this.dismissButton.setOnClickListener(this);

		// Grid items come from refreshMembers, which may append a placeholder member at the end.
		this.memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamInfoMember member = (TeamInfoMember) parent.getAdapter().getItem(position);
				if (member != null) {
					// An item with no userId is treated as the add tile that refreshMembers
					// appends for admins; it opens member selection instead of a profile.
					if (TextUtils.isEmpty(member.userId)) {
						openAddMembers();
					} else {
						Intent intent = new Intent(TeamInfoActivity.this, ContactDetailInfoActivity.class);
						intent.putExtra("userId", member.userId);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Dissolving happens only after confirmation and only with a network connection; the dialog
	 * closes in either case.
	 */
	private void showDismissDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(TeamInfoActivity.this);
		dialog.setMessage(getString(R.string.dismiss_team));
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable()) {
					dismissTeam();
				} else {
					ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.network_error));
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the creator, current member ids, group id and name to the contact picker, so the
	 * picker excludes people who are already members. This reads teamInfo directly, so it relies
	 * on a completed load; the add tile only exists after one.
	 */
	private void openAddMembers() {
		ContactHelper.GroupSelection groupSelection = new ContactHelper.GroupSelection();
		groupSelection.setCreatorId(teamInfo.creatorId);
		groupSelection.setExcludeUserIds(collectMemberIds());
		groupSelection.setGroupId(teamInfo.teamId);
		groupSelection.setTitle(teamInfo.teamName);
		ContactHelper.selectMembersToAddToGroup(getActivity(), groupSelection);

		// Drops the cached image for the group's discussion-avatar URL, so the next display
		// fetches it again.
		SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
	}

	/**
	 * Returns an empty list when the member list is null or empty, so the picker then excludes no
	 * one.
	 */
	private ArrayList<String> collectMemberIds() {
		ArrayList<String> memberIds = new ArrayList<>();
		List<TeamInfoMember> members = teamInfo.members;
		if (members != null && !members.isEmpty()) {
			for (TeamInfoMember member : members) {
				memberIds.add(member.userId);
			}
		}
		return memberIds;
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		this.titleBar = (SnapTitleBar) findViewById(R.id.team_info_title_bar);
		this.photoLayout = findViewById(R.id.team_info_photo_layout);

		this.picLayout = (LinearLayout) findViewById(R.id.team_info_pic_layout);
		this.picImage = (ImageView) findViewById(R.id.team_info_pic);
		this.picArrow = (ImageView) findViewById(R.id.team_info_pic_arrow);

		this.nameLayout = (LinearLayout) findViewById(R.id.team_info_name_layout);
		this.nameText = (TextView) findViewById(R.id.team_info_name);
		this.nameArrow = (ImageView) findViewById(R.id.team_info_name_arrow);

		this.introduceLayout = (LinearLayout) findViewById(R.id.team_info_introduce_layout);
		this.introduceText = (TextView) findViewById(R.id.team_introduce_name);
		this.introduceArrow = (ImageView) findViewById(R.id.team_introduce_name_arrow);

		this.qrCodeLayout = (LinearLayout) findViewById(R.id.team_info_qrcode_layout);
		this.clearText = (TextView) findViewById(R.id.team_info_clear_layout);
		this.leaderImage = (ImageView) findViewById(R.id.team_info_leader_img);
		this.leaderName = (TextView) findViewById(R.id.team_info_leader_name);

		this.memberLayout = (LinearLayout) findViewById(R.id.team_info_member_layout);
		this.memberGridView = (UnScrollGridView) findViewById(R.id.team_info_member_pic_gridview);
		this.memberNumText = (TextView) findViewById(R.id.team_info_member_num);
		this.msgNotifyLayout = (LinearLayout) findViewById(R.id.team_info_msg_notify_layout);
		this.msgNotifyCheck = (CheckBox) findViewById(R.id.team_info_msg_notify);
		this.dismissButton = (SnapColorButton) findViewById(R.id.team_info_dismiss);
		this.chatTopLayout = (LinearLayout) findViewById(R.id.team_info_chat_top_layout);
		this.chatTopCheck = (CheckBox) findViewById(R.id.team_info_chat_top);
		// The adapter starts empty and is filled by refreshMembers once data arrives.
		this.adapter = new TeamInfoMemberAdapter(this);
		this.memberGridView.setAdapter(adapter);
	}

	/**
	 * 根据传入参数，更新群数据
	 * 
	 * @param requestCode
	 *            传入参数
	 * @param resultCode
	 *            传入参数
	 * @param data
	 *            传入参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results update the screen. A cancelled edit leaves the name and
		// introduction as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTION_UPDATE_TEAM_NAME && data != null) {
				// The new name updates both the label and the teamName field, which later edit
				// launches and the QR code screen read.
				String teamName = data.getStringExtra("TEAM_TEAM_NAME");
				this.teamName = teamName;
				nameText.setText(teamName);
			} else if (requestCode == ACTION_UPDATE_TEAM_INTRODUCE && data != null) {
				String introduce = data.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE");
				// The introduction is stored in teamInfo, so reopening the editor starts from the
				// new text.
				this.teamInfo.introduce = introduce;
				introduceText.setText(introduce);
			}
		}
		// Runs for every result, including the name and introduction codes, so the picker can
		// handle its own camera or gallery requests.
		photoPickerDialog.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置是否设为置顶 头像、群名、群简介、QORCode、清空聊天记录、 查看成员、成员信息、消息免打扰、 聊天置顶、解散群聊 的点击响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_info_chat_top_layout:
			// 设置是否设为置顶
            String type = "teamGroup";
            if (TextUtils.equals("4", fromMeetingGroup)){
                type = "groupMeeting";
            } else if (TextUtils.equals("5", fromMeetingGroup)){
                type = "groupActivity";
            } else if (TextUtils.equals("6", fromMeetingGroup)){
                type = "groupCourse";
            }

			// Asks for the opposite of the current state. chatTop and the checkbox change only in
			// onSuccess, so a failed request leaves both showing the old value.
			MessageUtils.updateChatTop(type, teamId, !chatTop, new MessageUtils.RequestCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(String msg) {
                    hideLoading();
                    chatTop = !chatTop;
                    chatTopCheck.setChecked(chatTop);
                    ToastUtils.showToastOnUiThread(getActivity(), msg);
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), msg);
                }
            });
			break;
		case R.id.team_info_member_layout:
			if (teamInfo != null) {
				Intent memberIntent = new Intent(TeamInfoActivity.this, TeamGroupMemActivity.class);
				memberIntent.putExtra("TEAM_TEAM_ID", teamId);
				memberIntent.putExtra("creatorId", teamInfo.creatorId);
				memberIntent.putExtra("TEAM_TEAM_NAME", teamName);
				startActivity(memberIntent);
			}
			break;
		case R.id.team_info_name_layout:
		    // Needs admin rights and a group that is not fiveMeeting. isReadOnly also covers a
		    // teamInfo that has not loaded yet.
		    if (!isReadOnly() && !fiveMeeting) {
				Intent nameIntent = new Intent(TeamInfoActivity.this, TeamInfoEditActivity.class);
				nameIntent.putExtra("TEAM_TEAM_ID", teamId);
				nameIntent.putExtra("TEAM_TEAM_NAME", teamName);
				nameIntent.putExtra("TEAM_AVATAR", teamAvatar);
				startActivityForResult(nameIntent, ACTION_UPDATE_TEAM_NAME);
			}
			break;
		case R.id.team_info_introduce_layout:
			// Introduction editing checks only admin rights; fiveMeeting groups may still change
			// their introduction.
			if (teamInfo != null && !isReadOnly()) {
				Intent introduceIntent = new Intent(TeamInfoActivity.this, TeamInfoEditActivity.class);
				introduceIntent.putExtra("TEAM_TEAM_ID", teamId);
				introduceIntent.putExtra("TEAM_TEAM_NAME", teamName);
				introduceIntent.putExtra("TEAM_AVATAR", teamAvatar);
				introduceIntent.putExtra("TEAM_INFO_TEAEM_INTRODUCE", teamInfo.introduce);
				startActivityForResult(introduceIntent, ACTION_UPDATE_TEAM_INTRODUCE);
			}
			break;
		case R.id.team_info_qrcode_layout:
			if (teamInfo != null) {
                // Ordinary groups send "3" as the QR group type, while the other kinds send a type
                // name; the member count comes from the last load.
                String groupType = "3";
                if (TextUtils.equals("4", fromMeetingGroup)){
                    groupType = "groupMeeting";
                } else if (TextUtils.equals("5", fromMeetingGroup)){
                    groupType = "groupActivity";
                } else if (TextUtils.equals("6", fromMeetingGroup)){
                    groupType = "groupCourse";
                }

                Intent intent = new Intent(this, QRCodeActivity.class);
				intent.putExtra("QR_CODE_IS_PERSONAL", false);
				GroupQRCodeVO qrCodeVO = new GroupQRCodeVO();
				qrCodeVO.groupId = teamId;
				qrCodeVO.groupName = teamName;
				qrCodeVO.avatarId = teamAvatar;
				qrCodeVO.groupMemberCount = teamInfo.memberCount;
				qrCodeVO.groupType = groupType;
				intent.putExtra("QR_CODE_GROUP_INFO", qrCodeVO);
				startActivity(intent);
			}
			break;
		case R.id.team_info_msg_notify_layout:
			// 消息免打扰
			if (NetworkUtils.isNetworkAvailable()) {
				// Sends the opposite of notifyEnabled. The checkbox is updated only from the
				// server's reply.
				setNotifyEnabled(teamId, !notifyEnabled);
			}else{
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this, this.getString(R.string.network_error));
			}
			break;
		case R.id.team_info_leader_img:
		// Both the creator's avatar and name open the creator's contact profile.
		case R.id.team_info_leader_name:
			if (teamInfo != null) {
				Intent contactDetailIntent = new Intent(TeamInfoActivity.this, ContactDetailInfoActivity.class);
				contactDetailIntent.putExtra("userId", teamInfo.creatorId);
				startActivity(contactDetailIntent);
			}
			break;
		case R.id.team_info_clear_layout:
			// 清除聊天记录
			getClearChatDialog().show();
			break;
		case R.id.team_info_pic:
			// 查看群头像
			if (teamInfo != null) {
				List<String> urls = new ArrayList<>();
				// The original-size avatar is used, with the discussion-group avatar URL as a
				// fallback when the group has no avatar id. The single URL goes to the image pager
				// as a one-element array at position 0.
				String imageUrl = ImUrls.getOriginalAvatarUrl(teamInfo.avatar);
				if (teamInfo.avatar.isEmpty()) {
					imageUrl = ImUrls.getDiscussionGroupAvatarUrl(teamId);
				}
				urls.add(imageUrl);

				String[] urlArray = new String[urls.size()];
				urls.toArray(urlArray);
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				intent.putExtra("image_urls", urlArray);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
			break;
		case R.id.team_info_dismiss:
			showDismissDialog();
			break;
		case R.id.team_info_photo_layout:
		    //群相册
		    Intent intent = new Intent(getActivity(), GroupImageActivity.class);
		    intent.putExtra("groupId", teamId);
		    intent.putExtra("type", "group");
		    startActivity(intent);
		    break;
		case R.id.team_info_pic_layout:
		    // Same rule as name editing: an admin of a group that is not fiveMeeting.
		    if (!fiveMeeting && !isReadOnly()) {
	            // 更改头像
	            showPhotoPicker();
		    }
			break;
		default:
			break;
		}
	}

	/**
	 * 解决群通知免打扰设置
	 * 
	 * @param teamId
	 *            传入参数
	 * @param enabled
	 *            是否设置免打扰
	 */
	private void setNotifyEnabled(final String teamId, final boolean enabled) {
		// The status parameter is "0" when enabling and "1" when disabling, the same coding as
		// notifyStatus in bindTeamInfo, where 0 means enabled.
		String url = ImUrls.getSetGroupStatusUrl(teamId, enabled ? "0" : "1");
		ImHelper.getHttpClient().post(url, null, new JsonResponseHandler() {
			@Override
			public void onSuccess(JSONObject obj) {
				String code;
				try {
					// Both "code" and "msg" are read before the check, so a reply missing either
					// one goes to the catch block and changes nothing.
					code = obj.getString("code");
					String msg = obj.getString("msg");
					if (TextUtils.equals(code, "0")) {
						msgNotifyCheck.setChecked(enabled);
						// On success, the checkbox, the shared TalkGroupManager record and the
						// local flag are all updated together.
						TalkGroupManager.getInstance().updateNotifyStatus(teamId, enabled);
						notifyEnabled = enabled;
					} else {
						ToastUtils.showToastOnUiThread(TeamInfoActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this,
						getString(R.string.team_group_net_error_setting_failed));
			}
		});
	}

	/**
	 * 展示图片选取对话框
	 */
	private void showPhotoPicker() {
		// Skips showing the dialog when its fragment is already added, so a repeated tap does not
		// add the same fragment a second time.
		if (!this.photoPickerDialog.isAdded()) {
			this.photoPickerDialog.show(getSupportFragmentManager(), "change_photo");
		}
	}

	/**
	 * 将选取的图片上传至服务器，同时更新群头像
	 */
	@Override
	public void onPhotoSelected(final String path) {
		if (!TextUtils.isEmpty(path)) {
			// A group without an avatar gets a fresh UUID as its avatar id before the upload; a
			// group that has one reuses its existing id.
			if (TextUtils.isEmpty(teamAvatar)) {
				teamAvatar = UUID.randomUUID().toString();
			}
			ImageUtils.uploadAvatar(new File(path), teamAvatar, new ImageUtils.UploadCallback() {
				@Override
				public void onStart() {
					showLoading();
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onError(String errorMsg) {
					hideLoading();
					ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
				}

				@Override
				public void onSuccess(String avatar) {
					// The preview is updated only after the upload succeeds. The id returned by
					// the upload is then saved to the group by updateTeamAvatar.
					hideLoading();
					// The picked file is decoded at about the preview's size, not at full resolution.
					Bitmap avatarBitmap = ImageUtils.decodeSampledBitmap(path, picImage.getWidth(), picImage.getHeight());
					picImage.setImageBitmap(avatarBitmap);
					updateTeamAvatar(avatar);
				}
			});
		}
		// The picker is closed even when the path is empty and nothing was uploaded.
		this.photoPickerDialog.dismiss();
	}

	/**
	 * Shows the exit dialog only when the event's groupId matches this screen's group; events for
	 * other groups are ignored.
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent e) {
		String exitMsg = (String) e.getData("group_exit_reason_msg");
		String exitTeamId = (String) e.getData("groupId");
		if (TextUtils.equals(exitTeamId, teamId)) {
			showGroupChangeInfoDialog(exitMsg);
		}
	}

    /**
     * 更新群头像信息
     * @param avatarId
     */
    private void updateTeamAvatar(final String avatarId) {
		RequestParams params = new RequestParams();
		params.put("teamId", teamId);
		params.put("avatar", avatarId);
		RequestHelper.postWithTenantParam(ImUrls.getTeamDetailUpdateUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				hideLoading();
				try {
					String code = obj.getString("code");
					if (TextUtils.equals(code, "0")) {
						ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.edit_team_pic_suc));
						// Both the group-URL cache and the avatar-id cache are cleared, so old
						// images are not shown from cache.
						SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
						ContactHelper.clearAvatarCache(avatarId);
                        /*更新会话头像*/
                        String type = "teamGroup";
                        if (TextUtils.equals("4", fromMeetingGroup)){
                            type = "groupMeeting";
                        } else if (TextUtils.equals("5", fromMeetingGroup)){
                            type = "groupActivity";
                        } else if (TextUtils.equals("6", fromMeetingGroup)){
                            type = "groupCourse";
                        }
                        // Gives the conversation entry the new avatar, using the same kind mapping
                        // as the other actions.
                        ConversationSorter.setConversationAvatar(teamId, avatarId, type);
                        // 更新聊天界面
                        UIEvent event = new UIEvent();
                        event.putData("TEAM_TEAM_NAME", teamName);
                        event.setType(UIEventType.UpdateTeamMainMsg);
                        UIEventManager.getInstance().broadcast(event);
						// Returning here skips the failure toast below. A code other than "0", or
						// a reply without "code", falls through to that toast.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.edit_team_pic_failed));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.edit_team_pic_failed));
			}
		});
	}

	/**
	 * 异步获取群资料信息
	 */
	private void loadTeamDetail() {
		RequestParams params = new RequestParams();
		// Ordinary and activity groups are keyed by "teamId"; the handling matches the meeting and
		// course requests.
		params.put("teamId", teamId);
		RequestHelper.postWithTenantParam(ImUrls.getTeamDetailUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				hideLoading();
				TeamInfoResponse r = JsonUtils.fromJson(obj.toString(), TeamInfoResponse.class);
				if (r != null && TextUtils.equals(r.code, "0") && r.data != null && !r.data.isEmpty()) {
					TeamInfo info = r.data.get(0);
					bindTeamInfo(info);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this, getString(R.string.request_error));
			}
		});
	}

	/**
	 * 根据群资料信息更新群界面数据
	 * 
	 * @param info
	 */
	private void bindTeamInfo(TeamInfo info) {
		// teamInfo and fiveMeeting must be set before updateEditArrows and refreshMembers, because
		// both call isReadOnly.
		this.teamInfo = info;
		this.fiveMeeting = this.teamInfo.fiveMeeting;
		this.teamName = teamInfo.teamName;
		updateEditArrows();
		
		// 如果为群主且不是 fiveMeeting 群，显示解散按钮
		if (TextUtils.equals(currentUserId, teamInfo.creatorId) && !fiveMeeting) {
			if(teamInfo.dissolveStatus){
				this.dismissButton.setVisibility(View.VISIBLE);
			}else{
				this.dismissButton.setEnabled(false);
				this.dismissButton.setVisibility(View.VISIBLE);
			}
		}
		// Course groups never show the dismiss button, even to their creator; this runs after the
		// creator check so it takes priority.
		if (TextUtils.equals("6", fromMeetingGroup)){
			this.dismissButton.setVisibility(View.GONE);
		}
		this.teamAvatar = info.avatar;
		String url = ImUrls.getOriginalAvatarUrl(info.avatar);
		// An empty avatar id switches to the discussion-group avatar URL, the same fallback the
		// full-size viewer uses.
		if (info.avatar.isEmpty()) {
			url = ImUrls.getDiscussionGroupAvatarUrl(teamId);
		}
		imageLoader.displayImage(url, picImage);
		nameText.setText(info.teamName);
		introduceText.setText(info.introduce);
		// The creator's avatar URL is built from the creator's user id.
		String creatorUrl = ImUrls.getOriginalAvatarUrl(info.creatorId);
		imageLoader.displayImage(creatorUrl, leaderImage);
		leaderName.setText(info.creatorName);
		refreshMembers(info.members);
		// The count comes from memberCount, not from the length of the member list; for example 12
		// shows as "(12)".
		String count = "(" + info.memberCount + ")";
		memberNumText.setText(count);
		// Status 0 means notifications are on; any other value means off.
		this.notifyEnabled = info.notifyStatus == 0 ? true : false;
		msgNotifyCheck.setChecked(notifyEnabled);
	}

	/**
	 * 判断群界面是否为只读
	 * @return
	 *        true，群界面为只读；false，群界面非只读。
	 */
	private boolean isReadOnly() {
		// Read-only unless the group has loaded and the current user's id is in its admin list.
		// This covers the null, empty and missing-id cases alike.
		if (teamInfo == null 
		        || teamInfo.adminUserIds == null 
		        || teamInfo.adminUserIds.isEmpty() 
		        || !teamInfo.adminUserIds.contains(currentUserId)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 刷新群成员列表，并在列表末尾添加一个+item
	 * 
	 * @param list
	 *            群成员列表
	 */
	private void refreshMembers(List<TeamInfoMember> list) {
		// A null list is treated as no members, so admins still get the add tile.
		if (list == null) {
			list = new ArrayList<TeamInfoMember>();
		}
		// The grid shows at most 15 cells. For example, 20 members show 15 to a non-admin, and 14
		// plus the add tile to an admin.
		if (list.size() > 14) {
			if (isReadOnly()) {
				list = list.subList(0, 15);
			} else {
				list = list.subList(0, 14);
			}
		}
		if (!isReadOnly()) {
			// The list is copied before adding the tile, because the original may be a subList
			// view or the list held by teamInfo.
			list = new ArrayList<TeamInfoMember>(list);
			// An empty TeamInfoMember at the end becomes the add tile that the grid's click
			// listener recognises.
			list.add(list.size(), new TeamInfoMember());
		}
		this.adapter.setMembers(list);
	}

	/**
	 * 解决解散群组
	 */
	private void dismissTeam() {
		RequestParams params = new RequestParams();
		params.put("teamId", teamId);
		RequestHelper.postWithTenantParam(ImUrls.getTeamDissolveUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				hideLoading();
				try {
					String code = obj.getString("code");
					// Code "0" closes the screen; the server's msg is shown as a toast whether or
					// not the dissolve succeeded.
					if (TextUtils.equals(code, "0")) {
						finish();
					}
					ToastUtils.showToastOnUiThread(TeamInfoActivity.this, obj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(TeamInfoActivity.this, content);
			}
		});
	}

	/**
	 * Only the label is updated; the teamName field keeps its earlier value until the next load or
	 * name edit.
	 */
	@UIEventHandler(UIEventType.GroupNameChangeMsg)
	public void eventOnGroupNameChange(UIEvent e) {
		String changeTeamId = (String) e.getData("groupId");
		String newTeamName = (String) e.getData("group_new_name");
		if (TextUtils.equals(changeTeamId, teamId)) {
			if (!TextUtils.isEmpty(newTeamName) && nameText != null) {
				nameText.setText(newTeamName);
			}
		}
	}

	/**
	 * A member change for this group reloads the full profile, so the grid, member count and
	 * dismiss button are rebuilt by bindTeamInfo.
	 */
	@UIEventHandler(UIEventType.GroupMemChangeMsg)
	public void eventOnGroupMemChange(UIEvent e) {
		String changeTeamId = (String) e.getData("groupId");
		if (TextUtils.equals(changeTeamId, teamId)) {
			if (NetworkUtils.isNetworkAvailable()) {
				loadInfo();
			} else {
				ToastUtils.showToastOnUiThread(this, getString(R.string.request_error));
			}
		}
	}

	/**
	 * Built once and cached; the OK action works out the conversation type when it is tapped, not
	 * when the dialog is created.
	 */
	public ConfirmDialog getClearChatDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setMessage(R.string.confirm_clear_chatlog);
			confirmDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLoading();
                    String type = "teamGroup";
                    if (TextUtils.equals("4", fromMeetingGroup)){
                        type = "groupMeeting";
                    } else if (TextUtils.equals("5", fromMeetingGroup)){
                        type = "groupActivity";
                    } else if (TextUtils.equals("6", fromMeetingGroup)){
                        type = "groupCourse";
                    }
					// Clears the recent chat for this group and conversation type. Both outcomes
					// hide the loading indicator, and a failure shows the error message.
					ImMessageSender.getInstance().clearRecentChat(teamId, type, new ImCallback() {
						@Override
						public void onSuccess(Object object) {
							hideLoading();
							ToastUtils.showToastRes(getActivity(), R.string.clear_chat_log_success);
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
							hideLoading();
							ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
						}
					});
				}
			});
		}
		return confirmDialog;
	}
}
