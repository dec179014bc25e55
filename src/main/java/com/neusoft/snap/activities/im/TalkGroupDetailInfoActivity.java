/*
 * Shows and edits the settings of one IM talk group, whose id, name and creator come from the
 * launching intent's extras. onCreate builds the views first, then loadGroupData reads the pin
 * flag from the local database and asks the IM provider for the member list. Only after the
 * members arrive does loadGroupInfo fetch the group's type, creator and public flag and draw the
 * member grid. A listener subscribed for the activity's lifetime turns group-change pushes into
 * numbered messages for GroupDetailHandler, which applies them on the main thread. Each toggle
 * changes its local flag and checkbox only after the server confirms.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapter.TeamInfoMemberAdapter;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.GroupNotifyVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupDetailInfoActivity extends NmafFragmentActivity {
	/**
	 * Cap on member cells in the grid. The "add member" cell is appended after these, so at most
	 * 15 cells are shown.
	 */
	final int maxDisplayMembers = 14;
	
	/**
	 * Set when the user confirms the exit dialog. The handler then stops showing dissolved or
	 * removed dialogs, which the user's own exit can trigger.
	 */
	boolean isQuitting = false;
	
	private Gson gson = new Gson();

	/**
	 * Shared Universal Image Loader instance used for the group avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate and used by refreshMemberGrid. It shows the default group icon while
	 * loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions groupAvatarOptions;
	/**
	 * Holds every view reference and the member list. Created with the activity, but its views are
	 * looked up only in initViews.
	 */
	private final TalkGroupDetailInfoActivity.GroupDetailView groupDetailView = new GroupDetailView();
	/**
	 * Static, so one count is shared by every instance of this activity. Message 5 sets it and
	 * message 4 lowers it by one.
	 */
	private static int memberCount;
	/**
	 * groupId, creatorId and groupName are cached copies of the intent extras. loadGroupInfo
	 * overwrites creatorId with the server's value.
	 */
	private String groupId = null;
	private String creatorId = null;
	private String groupName = null;

	/**
	 * Server group type. "1" and "2" select the title and the add-member cell in
	 * refreshMemberGrid; the initial empty string matches neither.
	 */
	private String groupType = "";
	
	private ImProvider imManager;
	
	/**
	 * Label of the members row. The current count is appended in full-width brackets.
	 */
	String membersLabel;
	
	View qrCodeLayout;
	
	LinearLayout topChatLayout;
	CheckBox topChatCheckBox;
	/**
	 * The last pin state confirmed by the server or read from the database. A click asks for its
	 * inverse.
	 */
	private boolean isTopChat;
	
	LinearLayout noNotifyLayout;
	CheckBox noNotifyCheckBox;
	/**
	 * True when notifications are off. It is loaded from status 0 in loadGroupData and sent back
	 * as status "0" in updateNoNotify.
	 */
	private boolean isNoNotify;
	
	LinearLayout publicLayout;
	CheckBox publicCheckBox;
	/**
	 * True when the group is public, which the server sends as openStatus 0.
	 */
	private boolean isPublic;
	
	/**
	 * Reads the extra lazily. The value stays cached once it is non-null, but a missing extra is
	 * looked up again on every call.
	 */
	public String getCreatorId() {
		if (creatorId == null) {
			Intent intent = getIntent();
			creatorId = intent.getStringExtra("creatorId");
		}
		return creatorId;
	}
	
	public String getGroupId() {
		if (groupId == null) {
			Intent intent = getIntent();
			groupId = intent.getStringExtra("groupId");
		}
		return groupId;
	}

	public String getGroupName() {
		if (groupName == null) {
			Intent intent = getIntent();
			groupName = intent.getStringExtra("groupName");
		}
		return groupName;
	}

	/**
	 * Writes the new name into the intent extra and into the field, so both stay in step. It then
	 * updates the on-screen name.
	 */
	public void setGroupName(String groupName) {
		Intent intent = getIntent();
		intent.putExtra("groupName", groupName);
		this.groupName = groupName;
		groupDetailView.setNameText(groupName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_group_detail_info);

		imManager = ImProvider.getInstance();

		membersLabel = getString(R.string.view_all_group_members);
		groupAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_group)
				.showImageForEmptyUri(R.drawable.icon_default_group)
				.showImageOnFail(R.drawable.icon_default_group)
				.cacheInMemory(true)				
				.cacheOnDisk(true)
				.build();	
		
		// initViews must run first, because loadGroupData writes to topChatCheckBox, which
		// initViews looks up.
		groupDetailView.initViews();
		this.loadGroupData();	
		// Subscribing after the first load means change events are handled only once the views
		// exist.
		imManager.subscribe(groupChangeListener);
	}
	
	@Override
    protected void onDestroy() {
		// Unsubscribes so change pushes no longer reach a destroyed activity. Dialogs still
		// showing are dismissed so they do not outlive its window.
		imManager.unsubscribe(groupChangeListener);
		groupDetailView.dismissDialogs();
        super.onDestroy();
    }

	/**
	 * Turns each group-change push into a handler message. "dissolved" sends 2, a "user" change
	 * sends 3, 2 or 4, and a "name" change sends 1. The activity is updated only on the main
	 * thread, never from this callback.
	 */
	private ImMessageListener groupChangeListener = new ImMessageListener() { 
		@Override
		public void onMessage(GroupListResponse obj) {
		    // Ignores pushes for any other group. The topic is the change-topic prefix followed by
		    // this group's id.
		    if (obj.getTopic().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()+ groupId)){
		    	String changingType = obj.getData().getType();
		    	String changingValue = obj.getData().getValue();
		    	if (changingType.equals("dissolved")){
		    	    String msg=getString(R.string.title_group_dissolved);
		    	    Message message = handler.obtainMessage(2,msg);
		    	    handler.sendMessage(message);
		    	} else if (changingType.equals("user")){
		    		if (CommonUtils.isBlank(changingValue))
		    			handler.sendEmptyMessage(3);
		    		else if (ContactHelper.isCurrentUser(changingValue)) {
				    	String msg=getString(R.string.title_group_removed);
				    	Message message = handler.obtainMessage(2,msg);
				    	handler.sendMessage(message);		    			
		    		} else {
			    	    Message message = handler.obtainMessage(4,changingValue);
			    	    handler.sendMessage(message);		    			
		    		}
		    	} else if (changingType.equals("name")){
		    		if (!changingValue.isEmpty()){
		    	        Message message = handler.obtainMessage(1,changingValue);
		    	        handler.sendMessage(message);
		    		}
		    	}
		    }
		}

		@Override
		public String getTopic() {
			return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()+ getGroupId();
		}

		@Override
		public void onError(String message) {
		}    		
    };

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * activity alive. Messages arriving after the activity is collected are dropped.
	 */
	static class GroupDetailHandler extends Handler {
		WeakReference<TalkGroupDetailInfoActivity> activityRef;

		GroupDetailHandler(TalkGroupDetailInfoActivity activity) {
			activityRef = new WeakReference<TalkGroupDetailInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TalkGroupDetailInfoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// 1 renames, 2 shows a dialog with msg.obj as its text, 3 reloads all data, 4
				// removes the member whose id is in obj, and 5 sets the member count from obj.
				case 1: {
					activity.setGroupName((String)msg.obj);
					break;
				}
				case 2: {
					String message = (String)msg.obj;
					if (!activity.isQuitting)
				    	activity.showGroupChangeInfoDialog(message);
					break;
				}
				case 3: {
			    	activity.loadGroupData();
					break;
				}
				case 4: {
					String removedMemberId = (String)msg.obj;
					activity.groupDetailView.removeMember(removedMemberId);
					// For example, a count of 10 becomes 9 and the row reads the label followed by
					// "（9）". removeMember also triggers a reload, which later resets the count
					// through message 5.
					if (memberCount > 0) {
						memberCount--;
						activity.groupDetailView.membersRow.setText(activity.membersLabel + "（" + memberCount + "）");							
					}
					break;
				}
				case 5: {
					memberCount = (Integer)msg.obj;
					activity.groupDetailView.membersRow.setText(activity.membersLabel + "（" + memberCount + "）");
					break;
				}
			}
		}
	}

	/**
	 * Created while the activity is being constructed, so it binds to the looper of the thread
	 * that builds the activity.
	 */
	private Handler handler = new GroupDetailHandler(this);

	private void loadGroupData() {
		// A stored flag of 1 means the group chat is pinned; any other value means it is not.
		int topFlag = SnapDBManager.getInstance(SnapApplication.appContext).getTopFlag(getGroupId(), "group");
		isTopChat = topFlag == 1;
		topChatCheckBox.setChecked(isTopChat);
		// Without a network only the pin state is shown. Members, the notify state and group info
		// are not loaded, and the scroll area stays hidden.
		if (!NetworkUtils.isNetworkAvailable()) {
	         Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	         return ;
	    }

		List<String> values = new ArrayList<String>();
		values.add(this.getGroupId());
		// A one-shot subscription. Each call to loadGroupData registers a new listener, which
		// removes itself once the matching member list arrives.
		imManager.subscribeWithIds(Constant.Topic.GET_GROUP_USERS.getTopicStr(), values, new ImMessageListener() {
			@Override
			public String getTopic() {
				return Constant.Topic.GET_GROUP_USERS.getTopicStr() + groupId;
			}

			@Override
			public void onMessage(GroupListResponse resp) {
				if (resp.getTopic().equals(Constant.Topic.GET_GROUP_USERS.getTopicStr() + TalkGroupDetailInfoActivity.this.getGroupId())) {
					List<ReceivedMessageBodyBean> members = resp.getData().getDatas();
					// Members are stored before loadGroupInfo is posted, so refreshMemberGrid
					// later sees this list.
					groupDetailView.setMembers(members);
					// loadGroupInfo is posted to the UI thread because it starts a request and
					// leads to view updates.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						    loadGroupInfo();
						}
					});
					// Counts the full list as received.
					Message msg = TalkGroupDetailInfoActivity.this.handler.obtainMessage(5, members.size());
					TalkGroupDetailInfoActivity.this.handler.sendMessage(msg);
					
					imManager.unsubscribe(this);
				}
			}

			@Override
			public void onError(String message) {			
			}
		});
		
		// Fetches this group's message-notify setting at the same time as the member request.
		ImHelper.getHttpClient().request(ImUrls.getGroupMsgUrl(groupId),null,new JsonResponseHandler(){

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject json) {
				hideLoading();
				GroupNotifyVO notifyVO = gson.fromJson(json.toString(),GroupNotifyVO.class);
				// Code "0" means success, and status 0 means notifications are off. Any other code
				// shows the server's msg.
				if(TextUtils.equals(notifyVO.code, "0")){
					isNoNotify = notifyVO.data.status == 0;
					noNotifyCheckBox.setChecked(isNoNotify);			
				}else{
					ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, notifyVO.msg);					
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, getString(R.string.request_error));					
			}			
		});
	}	
	
	/**
	 * Requests basic info for this one group. It is called only after the member list has arrived.
	 */
	private void loadGroupInfo(){
		RequestParams params = new RequestParams();		
		params.put("groupList", this.getGroupId());
		ImHelper.getHttpClient().request(ImUrls.getGroupBasicUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
				super.onStart();
			}

			@Override
			public void onSuccess(int st, JSONObject json) {
				super.onSuccess(st, json);
				hideLoading();
				// The content area is revealed on any HTTP success, even when the code is not "0".
				groupDetailView.scrollLayout.setVisibility(View.VISIBLE);
				try {
					if (("0").equals(json.getString("code"))) {
						try {
							JSONArray array = json.getJSONArray("data");
							for (int i= 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject)array.get(i);
								// The response is an array. Only the entry whose id equals this
								// group's id is applied, so other entries are ignored.
								if (CommonUtils.isEqual(groupId, JsonUtils.getString(obj, "id"))) {
									creatorId = JsonUtils.getString(obj, "creatorId");
									groupType = JsonUtils.getString(obj, "type");
									
									// If openStatus is missing it defaults to 1, which means not
									// public.
									int nStatus = JsonUtils.getInt(obj, "openStatus", 1);
									isPublic = nStatus == 0;
									publicCheckBox.setChecked(isPublic);
									
									// Redrawn here because the grid's add-member cell depends on
									// groupType and creatorId, which were just set.
									groupDetailView.refreshMemberGrid();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoading();
			}
		});
	}

	/**
	 * Owns the view references, the two lazily built dialogs and the member list the grid is drawn
	 * from.
	 */
	private class GroupDetailView {
		SnapTitleBar titleBar;
		ImageView backButton;
		LinearLayout groupNameLayout;
		ImageView groupAvatar;
		TextView groupNameText;
		SnapFormRow groupImageRow;
		SnapFormRow groupFileRow;
		SnapFormRow clearChatRow;
		SnapFormRow membersRow;
		RelativeLayout scrollLayout;
		
		UnScrollGridView memberGrid;
		TeamInfoMemberAdapter memberAdapter;
		
		SnapIconTextGridView membersGridView;
		private Button exitButton;
		
		ConfirmDialog clearChatDialog = null;
		ConfirmDialog exitDialog = null;
		/**
		 * Replaced by setMembers and changed in place by removeMember. It always holds the full
		 * list; only the display is capped.
		 */
		private List<ReceivedMessageBodyBean> members = new ArrayList<ReceivedMessageBodyBean>();
		final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<SnapIconTextGridView.GridItem>();		
		
		void setNameText(String name) {
			groupNameText.setText(name);		
		}
		
		public void initViews() {
			scrollLayout = (RelativeLayout) findViewById(R.id.rl_scroll);
			// Hidden until loadGroupInfo succeeds.
			scrollLayout.setVisibility(View.GONE);
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			backButton = (ImageView) findViewById(R.id.left_image);
			groupNameLayout = (LinearLayout)findViewById(R.id.formrow_group_name);
			groupAvatar = (ImageView) findViewById(R.id.group_detail_avatar);
			groupNameText = (TextView) findViewById(R.id.group_detail_name);
			groupImageRow = (SnapFormRow) findViewById(R.id.formrow_group_image);
			groupFileRow = (SnapFormRow) findViewById(R.id.formrow_group_file);
			// The group-file row appears only when the user profile has the pan feature enabled.
			if (UserProfileManager.getInstance().isPanEnabled())
				groupFileRow.setVisibility(View.VISIBLE);
			else
				groupFileRow.setVisibility(View.GONE);
			clearChatRow = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
			membersRow = (SnapFormRow) findViewById(R.id.formrow_view_all_groups_members);
			setNameText(getGroupName());
			membersGridView = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);
			exitButton = (Button) findViewById(R.id.btnExitGroup);
			
			// Opens QRCodeActivity with a group QR payload. The group id also serves as the avatar
			// id, and the type is fixed at "1".
			qrCodeLayout = findViewById(R.id.group_detail_qrcode_layout);
			qrCodeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TalkGroupDetailInfoActivity.this, QRCodeActivity.class);
					intent.putExtra("QR_CODE_IS_PERSONAL", false);
					
					GroupQRCodeVO qrCodeVO = new GroupQRCodeVO();
					qrCodeVO.groupId = getGroupId();
					qrCodeVO.groupName = getGroupName();
					qrCodeVO.avatarId = getGroupId();
					// Counts the stored list, which holds every member received.
					qrCodeVO.groupMemberCount = members.size();
					qrCodeVO.groupType = "1";
					intent.putExtra("QR_CODE_GROUP_INFO", qrCodeVO);
					
					startActivity(intent);
				}
			});
			
			topChatLayout = (LinearLayout) findViewById(R.id.group_detail_top_chat_layout);
			topChatCheckBox = (CheckBox) findViewById(R.id.group_detail_top_chat_chk);
			// Asks the server to flip the pin state. The flag and checkbox change only in
			// onSuccess; a failure just shows the message.
			topChatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MessageUtils.updateChatTop("group", getGroupId(), !isTopChat, new MessageUtils.RequestCallback(){
						
						@Override
						public void onStart() {
							showLoading();
						}
						
						@Override
						public void onSuccess(String msg) {
							hideLoading();
							isTopChat = !isTopChat;
							topChatCheckBox.setChecked(isTopChat);							
							ToastUtils.showToastOnUiThread(getActivity(), msg);
						}
						
						@Override
						public void onFailure(String msg) {
							hideLoading();
							ToastUtils.showToastOnUiThread(getActivity(), msg);
						}
					});
				}
			});
			
			noNotifyLayout = (LinearLayout) findViewById(R.id.group_detail_no_notify_layout);
			noNotifyCheckBox = (CheckBox) findViewById(R.id.group_detail_no_notify_chk);
			// Sends the inverse of the current no-notify state, and only when a network is
			// available.
			noNotifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(NetworkUtils.isNetworkAvailable()){
						updateNoNotify(groupId,!isNoNotify);						
					}else{
						ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, getString(R.string.network_error));
					}
				}
			});
			
			publicLayout = (LinearLayout) findViewById(R.id.group_detail_public_layout);
			publicCheckBox = (CheckBox) findViewById(R.id.group_detail_public_chk);
			// Same pattern as the notify toggle, for the public flag.
			publicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(NetworkUtils.isNetworkAvailable()){
						updatePublicStatus(groupId,!isPublic);						
					}else{
						ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, getString(R.string.network_error));
					}
				}
			});
			
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}				
			});
			
			// Chooses the button text from the creator id in the intent. The creator sees the
			// delete-and-exit text and others see exit.
			if (ContactHelper.isCurrentUser(getCreatorId()))
				this.exitButton.setText(R.string.group_delete_and_exit);
			else
				this.exitButton.setText(R.string.group_exit);
			this.groupNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			ContactHelper.openRenameGroup(getActivity(), getGroupId(), getGroupName());
				}
			});
			this.exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getExitDialog().show();
				}	
			});
			
			this.groupImageRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), GroupImageActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("type", "group");
					startActivity(intent);
				}
			});
			
			// Opens the group file list with the creator, the group id and the share-folder title
			// passed as PanManager extras.
			this.groupFileRow.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), GroupFileActivity.class);
					intent.putExtra(PanManager.creatorIdKey, getCreatorId());
					intent.putExtra(PanManager.groupIdKey, groupId);
					intent.putExtra(PanManager.msgTypeKey, "group");
					intent.putExtra(PanManager.currentPathIdKey, "0");
					intent.putExtra(PanManager.currentPathNameKey, getString(R.string.share_group_file));
					startActivity(intent);
				}			
			});
			
			this.clearChatRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getClearChatDialog().show();
				}
			});
			
			this.membersRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the field values directly. groupName may still be null if
					// getGroupName has not cached it, and creatorId may still be null if
					// loadGroupInfo has not run.
					ContactHelper.openTalkGroupMembers(getActivity(), groupId, groupName, creatorId);
				}
			});
			
			// Member avatars use the small default person icon on failure or an empty URI. They
			// are decoded in RGB_565 with sampling to save memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)					
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			this.membersGridView.setImageLoader(new SnapIconTextGridView.ImageLoader() {
				@Override
				public void loadImage(String imageUrl, ImageView imageView) {
					ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
				}	
				
				@Override
				public void loadImage(ImageView imageView) {
					ImageLoader.getInstance().cancelDisplayTask(imageView);
				}						
			});
			
			memberGrid = (UnScrollGridView) findViewById(R.id.group_member_pic_gridview);
			memberAdapter = new TeamInfoMemberAdapter(TalkGroupDetailInfoActivity.this);
			memberGrid.setAdapter(memberAdapter);
			memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each cell is a TeamInfoMember. A member with an empty userId is the add cell
					// that refreshMemberGrid appends.
					TeamInfoMember member = (TeamInfoMember) parent.getAdapter().getItem(position);
					if (member != null) {
						if (TextUtils.isEmpty(member.userId)) {
							// the empty entry at the end of the grid is the "add member" item
				    		ContactHelper.GroupSelection groupSelection = new ContactHelper.GroupSelection();
				    		groupSelection.setCreatorId(getCreatorId());
				    		// Current members are excluded from selection. This reads the stored
				    		// list of all members.
				    		groupSelection.setExcludeUserIds(getMemberIds());
				    		groupSelection.setGroupId(getGroupId());
				    		groupSelection.setTitle(getGroupName());
				    		ContactHelper.selectMembersToAddToGroup(getActivity(), groupSelection);
				    		
				    		// The cached group avatar is cleared so it is fetched again after
				    		// members are added.
				    		String avatarUrl = ImUrls.getDiscussionGroupAvatarUrl(groupId);
				    		SnapUtils.clearImageCache(avatarUrl);
						} else {
				    		Intent intent = new Intent(TalkGroupDetailInfoActivity.this, ContactDetailInfoActivity.class);
				    		intent.putExtra("userId", member.userId);
				    		startActivity(intent);
						}
					}
				}
			});
			
		}	
		
		/**
		 * 设置群是否公开
		 */
		private void updatePublicStatus(final String groupId, final boolean open){
			
			RequestParams params = new RequestParams();
			params.put("groupId", groupId);
			// openStatus is 0 to make the group public and 1 otherwise, the same encoding
			// loadGroupInfo reads.
			params.put("openStatus", open ? 0 : 1);
			
			RequestHelper.postWithTenantParam(ImUrls.getOpenGroupSetUrl(), params, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject json) {
					
					try {
						String code = json.getString("code");
						String msg = json.getString("msg");
						// Both code and msg are read before the check. If either key is missing,
						// the JSONException is printed and the local state is left unchanged.
						if(TextUtils.equals(code, "0")){
							publicCheckBox.setChecked(open);
							isPublic = open;
						}else{
							ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(Throwable error, String content) {
					ToastUtils.showToastRes(TalkGroupDetailInfoActivity.this, R.string.network_error);
				}
			});
		}
		
		/**
		 * 设置是否开启提醒
		 */
		private void updateNoNotify(final String groupId, final boolean noNotify){
			// noNotify is the requested no-notify state, so true becomes status "0".
			String url = ImUrls.getSetGroupStatusUrl(groupId, noNotify ? "0":"1");// status 为 "0" 表示关闭提醒，"1" 表示开启提醒
			ImHelper.getHttpClient().request(url,null,new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						String code = json.getString("code");
						String msg = json.getString("msg");
						// On success the setting is also passed to TalkGroupManager, so the stored
						// group notify status matches the checkbox.
						if(TextUtils.equals(code, "0")){
							noNotifyCheckBox.setChecked(noNotify);
							TalkGroupManager.getInstance().updateNotifyStatus(groupId,noNotify);
							isNoNotify = noNotify;
						}else{
							ToastUtils.showToastOnUiThread(TalkGroupDetailInfoActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					ToastUtils.showToastRes(TalkGroupDetailInfoActivity.this, R.string.nethaserr);
					
				}
			});
		}
		
		
		/**
		 * Built once on first use. Confirming sends a request for this group through
		 * ImMessageSender, and the result is shown as a toast.
		 */
		public ConfirmDialog getClearChatDialog() {
			if (clearChatDialog == null) {
				clearChatDialog = new ConfirmDialog(getActivity());
				clearChatDialog.setMessage(R.string.confirm_clear_chatlog);
				clearChatDialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						ImMessageSender.getInstance().sendWithCallback(getGroupId(), "group", new ImCallback() {
							@Override
							public void onSuccess(Object data) {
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
			return clearChatDialog;
		}
		
		/**
		 * Built once, so the creator-or-member message is chosen from the creator id known at that
		 * moment.
		 */
		public ConfirmDialog getExitDialog() {
			if (exitDialog == null) {
				exitDialog = new ConfirmDialog(getActivity());
				if (ContactHelper.isCurrentUser(getCreatorId())) {
					exitDialog.setMessage(R.string.confirm_delete_group);
				} else {
					exitDialog.setMessage(R.string.confirm_exit_group);
				}
					
				exitDialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before the request so that the change pushes caused by leaving do
						// not open the dissolved or removed dialog.
						isQuitting = true;
						List<String> values = new ArrayList<String>();
						values.add(getGroupId());
						// Any message on the quit-group topic for this id is treated as success.
						// It shows a toast, deletes the local messages, finishes the activity and
						// unsubscribes.
						imManager.subscribeWithIds(Constant.Topic.QUIT_GROUP.getTopicStr(), values,new ImMessageListener(){

							@Override
							public void onMessage(GroupListResponse resp) {									
								if(ContactHelper.isCurrentUser(getCreatorId())){
									ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.group_dissolve_success));
								}else{
									ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.group_exit_success));									
								}
								// 退出讨论组后，清除对应讨论组的消息
								SnapDBManager.getInstance(getApplicationContext()).deleteGroupMessages(groupId);
								finish();
								imManager.unsubscribe(this);					
								if (resp.getTopic().equals(Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId())) {
									ContactHelper.isCurrentUser(getCreatorId());
								}								

							}

							@Override
							public String getTopic() {
								return Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId();
							}

							@Override
							public void onError(String message) {	}
						});
					}					
				});
			}
			return exitDialog;
		}		

		/**
		 * Dismisses only the dialogs that were built and are still showing.
		 */
		public void dismissDialogs() {
			if (exitDialog != null && exitDialog.isShowing())
				exitDialog.dismiss();
			if (clearChatDialog != null && clearChatDialog.isShowing())
				clearChatDialog.dismiss();
		}
		
		/**
		 * Returns an empty list when members is null or empty. Otherwise it returns one id per
		 * member, in list order and with duplicates kept.
		 */
		public ArrayList<String> getMemberIds() {
			ArrayList<String> ids = new ArrayList<String>();
			if (members != null && members.size() > 0) {
				for (ReceivedMessageBodyBean member : members) {
					String id = member.getId();
					ids.add(id);
				}
			}			
			return ids;
		}
		
		/**
		 * Builds the grid from the first maxDisplayMembers entries, then adds the add-member cell
		 * when the group type allows it. For example, 20 members give 14 member cells and, in a
		 * type "1" group, one add cell.
		 */
		private void refreshMemberGrid() {
			if (members == null) {
				members = new ArrayList<ReceivedMessageBodyBean>();
			}
			
			List<ReceivedMessageBodyBean> shownMembers = members;
			if (members != null && members.size() > maxDisplayMembers) {
				// Only the first maxDisplayMembers are shown; the stored list keeps every member.
				shownMembers = members.subList(0, maxDisplayMembers);
			} 
			// Copies id, name, imPermit and pos into adapter rows. The subList view is read only
			// in this loop.
			List<TeamInfoMember> displayMembers = new ArrayList<TeamInfoMember>();
			for (ReceivedMessageBodyBean bean : shownMembers) {
				TeamInfoMember member = new TeamInfoMember();
				member.userId = bean.getId();
				member.name = bean.getName();
				member.imPermit = bean.getImPermit();
				member.pos = bean.getPos();
				displayMembers.add(member);
			}
			
			imageLoader.displayImage(ImUrls.getDiscussionGroupAvatarUrl(getGroupId()), groupAvatar, groupAvatarOptions);
			
			// In type "2" groups only the creator gets the add cell, while type "1" groups always
			// get it. Any other type leaves the title unchanged and adds no cell.
			if (groupType.equals("2")) {
				titleBar.setTitle(getString(R.string.group_mgr) + getString(R.string.group_company));
				if (CommonUtils.isEqual(creatorId, UserProfileManager.getInstance().getUserId())) {
					displayMembers.add(displayMembers.size(), new TeamInfoMember());
				}
			} else if (groupType.equals("1")) {
				titleBar.setTitle(getString(R.string.group_mgr) + getString(R.string.group_normal));
				displayMembers.add(displayMembers.size(), new TeamInfoMember());
			}
		
			memberAdapter.setMembers(displayMembers);
		}

		/**
		 * Stores the caller's list reference, so removeMember later changes that same list.
		 */
		public void setMembers(List<ReceivedMessageBodyBean> beans) {
			this.members = beans;
		}
		

		/**
		 * Scans on the UI thread and removes only the first match. When something was
		 * removed, all group data is reloaded on the UI thread, which refetches the member list.
		 */
		public void removeMember(String removedMember) {
			if (members != null) {
				boolean changed = false;
				for (int i = 0; i < members.size(); i++) {
					ReceivedMessageBodyBean member = members.get(i);
					// Removes only the first matching member and stops there, so the index is
					// never used after the list shifts.
					if (CommonUtils.isEqual(removedMember, member.getId())) {
						members.remove(i);
						changed = true; 
						break;
					}
				}
				
				if (changed) {
					TalkGroupDetailInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TalkGroupDetailInfoActivity.this.loadGroupData();
						}
					});
				}
			}
		}
		
		SnapIconTextGridView.GridItem.ItemClickListener gridItemClickListener = new SnapIconTextGridView.GridItem.ItemClickListener () {
			@Override
			public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
				ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean)gridItem.getExtra();
	    		ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();   	
	    		params.setFromContact(false);
	    		params.setUserId(bean.getId());
	    		ContactHelper.openContactDetail(TalkGroupDetailInfoActivity.this.getActivity(), params);
			}
		};		
	}
}
