/*
 * Shows a team group's members in a pinned-header list split into leader, admin and member
 * sections, and lets the creator or an admin manage them. onCreate runs initViews, initListeners
 * and initData in that order. initData reads the team id, name and creator id from the intent,
 * then loadMembers fetches the members through TalkGroupManager and passes them to
 * GroupMemberAdapter. The adapter sorts the members, builds the sections on a worker thread and
 * swaps them in on the UI thread. Row buttons open remove or set/cancel-admin menus, or switch to
 * manageMode, where tapping a row picks a new creator and the title bar's right button sends the
 * transfer. manageMode and the selection fields are shared by the activity's listeners and the
 * adapter's row binding.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群成员管理
 */
public class TeamGroupMemActivity extends TeamBaseActivity {
  /**
   * Gets its rows from GroupMemberAdapter, and its section headers from the adapter's
   * getGroupView.
   */
  PinnedHeaderListView memberList;

  SnapTitleBar titleBar;

  /**
   * Created in initViews and filled by loadMembers. Row binding reads the activity's manageMode
   * and selection indices, so any change to them needs notifyDataSetChanged.
   */
  GroupMemberAdapter adapter;

  // 多选保存选中批量添加用户
  SelectMembersBottomView selectMembersBottom;

  /**
   * Set from the intent in initData. When true, the bottom selection bar is found and its
   * listeners are attached.
   */
  boolean selectMode = false;

  /**
   * Taken from the "creatorId" intent extra. It decides whether the right title button shows at
   * once, and it is passed to the adapter as creatorUserId on each updateMembers call.
   */
  String creatorId = "";

  String teamName = "";

  String currentUserId = "";

  /**
   * Replaced as a whole by each successful loadMembers. collectMemberIds reads it so the
   * add-members picker can exclude people already in the team.
   */
  List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();

  /**
   * True while a new creator is being chosen. The transfer button sets it and the left title
   * button clears it. While it is set, the adapter disables the row buttons and turns row taps
   * into selection.
   */
  boolean manageMode = false;

  /**
   * The member picked in manageMode. onMemberClick sets it to null when the tapped row has no
   * contact tag.
   */
  private ContactsInfoVO selectedMember = new ContactsInfoVO();

  /**
   * -1 means no row is picked. Both indices must be >= 0 before the right title button sends a
   * transfer and before a row shows its check mark.
   */
  private int selectedGroupIndex = -1;

  private int selectedChildIndex = -1;

  private ArrayList<ContactsInfoVO> selectedUsers = new ArrayList<ContactsInfoVO>();

  private ArrayList<String> selectedUserIds = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.talkgroupmem_layout);
    // The order matters: initListeners and initData both use titleBar, and initData's loadMembers
    // uses the adapter, and initViews creates both.
    initViews();
    initListeners();
    initData();
  }

  public void initViews() {
    this.findViewById(R.id.sidrbar).setVisibility(View.GONE);
    this.titleBar = (SnapTitleBar) this.findViewById(R.id.title_bar);
    this.titleBar.setTitle(this.getString(R.string.member_manager));
    // The right layout starts hidden. initData shows it for the creator, and loadMembers shows it
    // for a team admin once the fetched list reveals the flag.
    this.titleBar.hideRightLayout();

    memberList = (PinnedHeaderListView) findViewById(R.id.groupmember_list);
    adapter = new GroupMemberAdapter(TeamGroupMemActivity.this.getActivity());
    memberList.setAdapter(adapter);

  }

  public void initListeners() {
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In manageMode the left button acts as cancel. It clears the selection, restores the back
        // and add icons, and redraws so the check marks and disabled buttons go away. Outside
        // manageMode it closes the screen.
        if (manageMode) {
          manageMode = false;
          titleBar.hideLeftText();
          titleBar.hideRightText();
          selectedChildIndex = -1;
          selectedGroupIndex = -1;
          titleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
          titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ticon_add, null));
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          finish();
        }
      }
    });

    titleBar.setRightLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (manageMode) {
          // Guards against pressing sure before a row is picked. The indices stay at -1 until
          // onMemberClick accepts a row with a contact tag.
          if (selectedGroupIndex >= 0 && selectedChildIndex >= 0 && selectedMember != null) {
            transferCreator(teamId, selectedMember.getUserId());
          }

        } else {
          // Outside manageMode the right button opens the add-members picker. It is visible only
          // to the creator or an admin.
          openAddMembers();
        }
      }
    });
  }

  public void initData() {
    selectMode = SelectMembersHelper.isSelectMode(getIntent());
    if (selectMode) {
      selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
      // Registers this screen with SelectMembersHelper. loadSelectedUsers must run after the
      // findViewById above, because it writes into selectMembersBottom.
      SelectMembersHelper.pushActivity(this);
      loadSelectedUsers();
      selectMembersBottom.setSaveButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            ArrayList<ContactsInfoVO> configSelectedUsers = selectedUsers;
            // Copies the list into a SelectBaseVO list, because that is the type checkSelectCount
            // takes. Any exception it throws is only printed.
            SelectMembersHelper.checkSelectCount(getActivity(), new ArrayList<SelectBaseVO>(configSelectedUsers), selectMembersBottom);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      selectMembersBottom.setOnItemClickListener(new StretchedListView.ItemClickListener() {

        @Override
        public void onItemClick(StretchedListView parent, View view, int index, long id) {
        }
      });
    }
    // 初始化成员列表
    currentUserId = UserProfileManager.getInstance().getUserId();
    // teamId keys every request, avatar cache clear and event filter on this screen.
    teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
    teamName = getIntent().getStringExtra("TEAM_TEAM_NAME");
    creatorId = getIntent().getStringExtra("creatorId");
    // The creator gets the add button here, right away. Admins get it later, when loadMembers
    // finds their admin flag.
    if (currentUserId.equals(creatorId)) {
      titleBar.showRightLayout();
    } else {
      titleBar.hideRightLayout();
    }
    loadMembers();

  }

  /**
   * Checks the network first and returns with a toast, before showLoading, so no loading overlay
   * is left open when offline. It then sends groupId and userId to the group/creator/transfer
   * endpoint. Every callback path hides the loading overlay.
   */
  private void transferCreator(String groupId, String newCreatorId) {
    if (!NetworkUtils.isNetworkAvailable()) {
      Toast.makeText(getActivity(), this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
      return;
    }
    this.showLoading();
    RequestParams params = new RequestParams();
    params.put("groupId", groupId);
    params.put("userId", newCreatorId);
    RequestHelper.getHandle(ImUrls.getWebImRoot() + "group/creator/transfer", params, new JsonResponseHandler() {
      @Override
      public void onSuccess(int status, JSONObject response) {
        super.onSuccess(status, response);
        TeamGroupMemActivity.this.hideLoading();
        String retCode = JsonUtils.getString(response, "code");
        String msg = JsonUtils.getString(response, "msg");
        // Success is the string "0" in the response's code field. Any other value, or a missing
        // one, shows the server's msg text instead.
        if (TextUtils.equals("0", retCode)) {
          ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_transfer_success));

          List<Activity> activityList = AppActivityManager.getInstance().getActivities();
          if (activityList != null) {
            // Finishes each tracked activity except MainTabActivity, so this screen closes too
            // after a successful transfer.
            for (Activity activity : activityList) {
              if (!(activity instanceof MainTabActivity)) {
                activity.finish();
              }
            }
          }
        } else {
          ToastUtils.showToastOnUiThread(getActivity(), msg);
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        TeamGroupMemActivity.this.hideLoading();
        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.team_group_transfer_failed));
      }
    });
  }

  /**
   * Passes the current member ids as exclusions so the picker cannot offer people already in the
   * team. Then it clears the cached group avatar image.
   */
  private void openAddMembers() {
    ContactHelper.GroupSelection selection = new ContactHelper.GroupSelection();
    selection.setTitle(teamName);
    selection.setExcludeUserIds(collectMemberIds());
    selection.setGroupId(teamId);
    selection.setCreatorId(creatorId);
    ContactHelper.selectMembersToAddToGroup(getActivity(), selection);

    // 清除群聊头像中的缓存
    SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
  }

  /**
   * Returns an empty list when members is null or empty. Otherwise the ids keep the same order as
   * members.
   */
  private ArrayList<String> collectMemberIds() {
    ArrayList<String> list = new ArrayList<String>();
    if (members != null && !members.isEmpty()) {
      for (ContactsInfoVO vo : members) {
        list.add(vo.getUserId());
      }
    }
    return list;
  }

  /**
   * Returns true only when a member whose id equals currentUserId also has the teamAdmin flag. A
   * null list or an empty id gives false. For example, with members [A(admin), B] and id "B", the
   * result is false.
   */
  public boolean isTeamAdmin(List<ContactsInfoVO> members, String currentUserId) {
    boolean isAdmin = false;
    if (members != null && !TextUtils.isEmpty(currentUserId)) {
      for (ContactsInfoVO member : members) {
        if (TextUtils.equals(currentUserId, member.getUserId()) && member.getTeamAdmin()) {
          isAdmin = true;
          break;
        }
      }
    }
    return isAdmin;
  }

  /**
   * Runs at startup and on each GroupMemChangeMsg for this team. The result is expected to be a
   * map whose "list" key holds the members. A failed cast or a null list is caught and printed,
   * and the adapter keeps its old rows.
   */
  public void loadMembers() {
    showLoading();
    TalkGroupManager.getInstance().fetchGroupMembers(teamId, new ImCallback() {
      @SuppressWarnings({ "unchecked" })
      @Override
      public void onSuccess(Object data) {
        TeamGroupMemActivity.this.hideLoading();
        try {
          Map<String, Object> result = (Map<String, Object>) data;
          members = (List<ContactsInfoVO>) result.get("list");
          // 读取群成员后判断是否是管理员
          // 如果是团队管理员，可以显示添加成员
          if (isTeamAdmin(members, currentUserId)) {
            titleBar.showRightLayout();
          }
          adapter.updateMembers(members, creatorId);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int code, String errMsg) {
        TeamGroupMemActivity.this.hideLoading();
        ToastUtils.showToastOnUiThread(getActivity(), errMsg);
      }
    });
  }

  /**
   * Reacts only to exit events whose groupId matches this team, and passes the reason text to
   * showGroupChangeInfoDialog.
   */
  @UIEventHandler(UIEventType.GroupExitMsg)
  public void eventOnGroupExit(UIEvent event) {
    String msg = (String) event.getData("group_exit_reason_msg");
    String data = (String) event.getData("groupId");

    if (TextUtils.equals(data, teamId)) {
      showGroupChangeInfoDialog(msg);
    }
  }

  /**
   * A membership change for this team fetches the full list again from the server, rather than
   * patching it locally.
   */
  @UIEventHandler(UIEventType.GroupMemChangeMsg)
  public void eventOnGroupMemChange(UIEvent event) {
    String data = (String) event.getData("groupId");
    if (TextUtils.equals(data, teamId)) {
      loadMembers();
    }
  }

  /**
   * Keeps a flat sorted copy of the members and the sections built from it. The flow is
   * updateMembers, then sortAndGroup, then a worker thread, then a UI-thread swap of groups with
   * notifyDataSetChanged.
   */
  public class GroupMemberAdapter extends ExpandableBaseAdapter {
    /**
     * setAdmin and cancelAdmin change flags on these same objects and then call sortAndGroup
     * again, so rows move between sections without a refetch.
     */
    private List<ContactsInfoVO> allMembers = new ArrayList<ContactsInfoVO>();

    /**
     * The sections the list reads. They are only replaced inside the runOnUiThread block of
     * sortAndGroup.
     */
    private List<MemberGroup> groups = new ArrayList<MemberGroup>();

    /**
     * Bumped by each sortAndGroup. A worker result is applied only if its number still matches.
     * For example, if runs 1 and 2 start and run 1 finishes last, run 1 sees 1 != 2 and is
     * dropped, so stale sections never overwrite newer ones.
     */
    private int groupGeneration = 0;

    private Context context;

    private String creatorUserId;

    /**
     * The context must be an Activity, because sortAndGroup casts it to call runOnUiThread.
     */
    private GroupMemberAdapter(Context context) {
      this.context = context;
    }

    /**
     * One section. Its title is stored, but getGroupView does not display it.
     */
    private class MemberGroup {
      private String title;

      private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();

      public void setTitle(String title) {
        this.title = title;
      }

      private List<ContactsInfoVO> getMembers() {
        return members;
      }

      private void setMembers(List<ContactsInfoVO> members) {
        this.members = members;
      }

    }

    /** 当前用户是否是管理员 */
    private boolean currentUserAdmin = false;

    /**
     * Copies with clear and addAll, so allMembers does not share the activity's list. A null
     * members list throws in addAll, and loadMembers' try block catches it.
     */
    public void updateMembers(List<ContactsInfoVO> members, String creatorId) {
      allMembers.clear();
      allMembers.addAll(members);

      creatorUserId = creatorId;

      sortAndGroup();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      // Positions must come from getGroupCount and getChildrenCount. An out-of-range index throws
      // here.
      return groups.get(groupPosition).getMembers().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // The id is the row's position only, so the same id repeats in each section.
      return childPosition;
    }

    @Override
    public int getGroupCount() {
      return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      // Returns 0 while the first grouping has not arrived yet, so the list can ask before any
      // sections exist.
      if (groups.isEmpty()) {
        return 0;
      }
      return groups.get(groupPosition).getMembers().size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
      // Inflates the row and caches its views in the plain tag. Contacts are stored under
      // R.id.tag_msg, a separate keyed tag, so the holder is never overwritten.
      if (convertView == null) {
        convertView = View.inflate(this.context, R.layout.item_team_group_mem, null);
        MemberViewHolder holder = new MemberViewHolder();
        holder.userIcon = (CircleImageView) convertView.findViewById(R.id.user_icon);

        holder.noPermissionImage = (ImageView) convertView.findViewById(R.id.im_no_permission_img);
        holder.roleImage = (ImageView) convertView.findViewById(R.id.roleImageView);
        holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
        holder.posView = (TextView) convertView.findViewById(R.id.user_pos);
        holder.companyView = (TextView) convertView.findViewById(R.id.user_company);
        holder.manageButton = (Button) convertView.findViewById(R.id.btn_team_group_manager);
        holder.transferButton = (Button) convertView.findViewById(R.id.btn_team_group_creator_transfer);
        holder.selectImage = (ImageView) convertView.findViewById(R.id.iv_selectmem);
        convertView.setTag(holder);
        convertView.setBackgroundColor(Color.WHITE);
      }
      MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
      try {
        ContactsInfoVO contact = groups.get(groupPosition).getMembers().get(childPosition);
        holder.userNameView.setText(contact.getName());
        // 职位
        String pos = contact.getPos();
        // An empty position shows a default string. The company below falls back to the same
        // default string resource.
        String posView = TextUtils.isEmpty(pos) ? TeamGroupMemActivity.this.getActivity().getResources()
            .getString(R.string.team_group_mem_info_default_pos) : pos;
        holder.posView.setText(posView);
        // 公司
        String company = contact.getCompany();
        String companyView = TextUtils.isEmpty(company) ? TeamGroupMemActivity.this.getActivity().getResources()
            .getString(R.string.team_group_mem_info_default_pos) : company;
        holder.companyView.setText(companyView);

        String iconUrl = ImUrls.getMiddleAvatarUrl(contact.getUserId());
        // Loads the avatar with both memory and disk caching off, so each bind requests the image
        // again.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

        ImageLoader.getInstance().displayImage(iconUrl, holder.userIcon, options);

        // Shows the no-permission icon when MessageUtils does not accept the contact's permit
        // value.
        if (!MessageUtils.isAcceptable(contact.getImPermit())) {
          holder.noPermissionImage.setVisibility(View.VISIBLE);
        } else {
          holder.noPermissionImage.setVisibility(View.GONE);
        }

        String userId = UserProfileManager.getInstance().getUserId();
        // The creator gets the leader badge and an admin gets the manager badge. Anyone else is
        // INVISIBLE rather than GONE, which keeps the text aligned.
        if (contact.getUserId().equals(creatorUserId)) {
          holder.roleImage.setVisibility(View.VISIBLE);
          holder.roleImage.setBackgroundResource(R.drawable.team_group_headman);
        } else {
          if (contact.getTeamAdmin()) {
            holder.roleImage.setVisibility(View.VISIBLE);
            holder.roleImage.setBackgroundResource(R.drawable.team_group_manager);
          } else {
            // 非群主和管理员时保留图片区域
            holder.roleImage.setVisibility(View.INVISIBLE);
          }
        }
        // Button visibility by viewer role. The creator sees transfer on their own row and manage
        // on every other row. An admin sees manage on all rows except the creator's and their own.
        // Anyone else sees neither button.
        if (userId.equals(creatorUserId)) {
          if (contact.getUserId().equals(userId)) {
            // 群主本人显示转让按钮
            holder.transferButton.setVisibility(View.VISIBLE);
            holder.manageButton.setVisibility(View.INVISIBLE);
          } else {
            // 群主可以设置其他成员
            holder.transferButton.setVisibility(View.INVISIBLE);
            holder.manageButton.setVisibility(View.VISIBLE);
          }
        } else {
          if (currentUserAdmin) {
            // 作为普通管理员可以设置其他成员
            holder.transferButton.setVisibility(View.INVISIBLE);
            if (contact.getUserId().equals(creatorUserId) || contact.getUserId().equals(userId)) {
              // 群主和跟自己不能进行操作
              holder.manageButton.setVisibility(View.INVISIBLE);
            } else {
              holder.manageButton.setVisibility(View.VISIBLE);
            }
          } else {
            holder.transferButton.setVisibility(View.INVISIBLE);
            holder.manageButton.setVisibility(View.INVISIBLE);
          }
        }
        // manageMode overrides the normal row behavior. Only the picked row shows a check mark,
        // unless it is the creator's row. The row buttons are disabled with their listeners
        // removed, and a row tap goes to onMemberClick with its positions.
        if (manageMode) {
          if (selectedChildIndex >= 0 && selectedGroupIndex >= 0 && groupPosition == selectedGroupIndex
              && childPosition == selectedChildIndex && !TextUtils.equals(creatorUserId, contact.getUserId())) {
            holder.selectImage.setVisibility(View.VISIBLE);
          } else {
            holder.selectImage.setVisibility(View.INVISIBLE);
          }
          holder.manageButton.setBackgroundResource(R.drawable.btn_item_right_disable_selector);
          holder.transferButton.setBackgroundResource(R.drawable.btn_item_right_disable_selector);
          holder.manageButton.setEnabled(false);
          holder.transferButton.setEnabled(false);
          holder.manageButton.setOnClickListener(null);
          holder.transferButton.setOnClickListener(null);
          // The contact is stored on the row so onMemberClick can read it back from the clicked
          // view.
          convertView.setTag(R.id.tag_msg, contact);
          convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              onMemberClick(v, groupPosition, childPosition);
            }
          });
        } else {
          // Recycled rows may still carry manageMode state, so normal mode restores the enabled
          // state, backgrounds, tags and listeners of both buttons and the row.
          holder.selectImage.setVisibility(View.GONE);
          holder.manageButton.setEnabled(true);
          holder.transferButton.setEnabled(true);
          holder.manageButton.setBackgroundResource(R.drawable.btn_team_group_member_right_bg);
          holder.transferButton.setBackgroundResource(R.drawable.btn_item_right_red_selector);
          holder.manageButton.setTag(R.id.tag_msg, contact);
          holder.manageButton.setOnClickListener(adminClickListener);
          holder.transferButton.setTag(R.id.tag_msg, contact);
          holder.transferButton.setOnClickListener(transferClickListener);
          convertView.setTag(R.id.tag_msg, contact);
          convertView.setOnClickListener(itemClickListener);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
      // Inflates a new header on every call, and convertView is never reused here.
      if (getChildrenCount(groupPosition) > 0) {
        return LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, parent, false);
      }
      return LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, parent, false);
    }

    class MemberViewHolder {

      CircleImageView userIcon;

      ImageView noPermissionImage;

      ImageView roleImage;

      TextView userNameView;

      TextView posView;

      TextView companyView;

      Button manageButton;

      Button transferButton;

      ImageView selectImage;
    }

    /**
     * Enters manageMode. The right button reads sure in gray until a row is picked, when
     * onMemberClick turns it purple, and the left button reads cancel. A row without a contact tag
     * does nothing.
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
        if (contact == null) {
          return;
        }
        titleBar.setRightLayoutText(getActivity().getString(R.string.sure));
        titleBar.setRightLayoutTextColor(ContextCompat.getColor(TeamGroupMemActivity.this, R.color.button_gray));
        titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
        manageMode = true;
        GroupMemberAdapter.this.notifyDataSetChanged();
        // 清除群聊头像中的缓存
        SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
      }
    };

    private UserCardClickListener itemClickListener = new UserCardClickListener();

    /**
     * Opens the tagged member's detail page with fromContact set to false.
     */
    private class UserCardClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
        ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);

        ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
        params.setUserId(contact.getUserId());
        params.setFromContact(false);
        ContactHelper.openContactDetail(getActivity(), params);
      }
    }

    /**
     * Tapping your own row is ignored, so the creator cannot pick themself. A row without a tag
     * sets selectedMember to null but leaves the indices as they were, and the right button's null
     * check then blocks the transfer.
     */
    private void onMemberClick(View view, int groupPostion, int childPosition) {
      ContactsInfoVO member = (ContactsInfoVO) view.getTag(R.id.tag_msg);
      String userId = UserProfileManager.getInstance().getUserId();
      if (member != null && TextUtils.equals(member.getUserId(), userId)) {
        return;
      }
      selectedMember = member;
      if (selectedMember == null) {
        return;
      }
      titleBar.setRightLayoutTextColor(ContextCompat.getColor(TeamGroupMemActivity.this,
          R.color.common_title_purple));
      selectedGroupIndex = groupPostion;
      selectedChildIndex = childPosition;
      notifyDataSetChanged();
    };

    private AdminMenuClickListener adminClickListener = new AdminMenuClickListener();

    /**
     * Ignores fast repeat taps. An admin's row opens the menu with cancel admin, and any other row
     * opens the menu with set admin.
     */
    private class AdminMenuClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
        if (SnapUtils.isFastClick()) {
          return;
        }
        ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
        if (contact.getTeamAdmin()) {
          showAdminMenu(contact);
        } else {
          showMemberMenu(contact);
        }
      }
    }

    /**
     * Orders the creator first, then admins, then everyone else, and returns 0 within a tier.
     * Collections.sort is stable, so the fetched order holds inside each tier. For example, [M1,
     * Admin, Creator, M2] sorts to [Creator, Admin, M1, M2].
     */
    private Comparator<ContactsInfoVO> memberComparator = new Comparator<ContactsInfoVO>() {
      @Override
      public int compare(ContactsInfoVO o1, ContactsInfoVO o2) {
        if (o1.getUserId().equals(creatorUserId)) {
          return -1;
        }
        if (o2.getUserId().equals(creatorUserId)) {
          return 1;
        }
        if (o1.getTeamAdmin() && !o2.getTeamAdmin()) {
          return -1;
        }
        if (o2.getTeamAdmin() && !o1.getTeamAdmin()) {
          return 1;
        }
        return 0;
      }
    };

    /**
     * Sorts on the calling thread, then gives the worker its own snapshot, so later changes to
     * allMembers don't race with the loop. LinkedHashMap keeps the sections in first-seen order,
     * and after the sort that is leader, then admin, then member.
     */
    private void sortAndGroup() {
      Collections.sort(allMembers, memberComparator);
      final List<ContactsInfoVO> snapshot = new ArrayList<ContactsInfoVO>(allMembers);
      final int generation = ++groupGeneration;
      new Thread(new Runnable() {
        @Override
        public void run() {
          Map<String, List<ContactsInfoVO>> groupsMap = new LinkedHashMap<String, List<ContactsInfoVO>>();
          boolean userAdmin = false;
          for (ContactsInfoVO contact : snapshot) {
            String key;
            if (contact.getUserId().equals(creatorUserId)) {
              key = TeamGroupMemActivity.this.getString(R.string.team_leader);
            } else {
              if (contact.getTeamAdmin()) {
                key = TeamGroupMemActivity.this.getString(R.string.admin);
              } else {
                key = TeamGroupMemActivity.this.getString(R.string.team_menber);
              }
            }
            List<ContactsInfoVO> members = groupsMap.get(key);
            if (members == null) {
              members = new ArrayList<ContactsInfoVO>();
              groupsMap.put(key, members);
            }
            members.add(contact);
            // Records the current user's admin flag while grouping, so currentUserAdmin is updated
            // together with the new sections.
            if (contact.getUserId().equals(UserProfileManager.getInstance().getUserId())) {
              userAdmin = contact.getTeamAdmin();
            }
          }
          final List<MemberGroup> newGroups = new ArrayList<MemberGroup>();
          List<String> titles = new ArrayList<String>(groupsMap.keySet());
          for (String title : titles) {
            MemberGroup group = new MemberGroup();
            group.setTitle(title);
            group.setMembers(groupsMap.get(title));
            newGroups.add(group);
          }
          final boolean isUserAdmin = userAdmin;
          ((Activity) GroupMemberAdapter.this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (generation != groupGeneration) {
                return;
              }
              groups.clear();
              groups.addAll(newGroups);
              currentUserAdmin = isUserAdmin;
              GroupMemberAdapter.this.notifyDataSetChanged();
            }
          });
        }
      }).start();
    }

    /**
     * On confirm, removes the member on the server. Success shows a toast and clears the cached
     * group avatar, but does not remove the row; the list changes only when loadMembers runs
     * again.
     */
    private ConfirmDialog buildDeleteDialog(final ContactsInfoVO contact) {
      ConfirmDialog dialog = new ConfirmDialog(TeamGroupMemActivity.this.getActivity());
      dialog.setMessage(R.string.confirm_delete_mem);
      dialog.setTitle(R.string.confirm_tip);
      dialog.setOkListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showLoading();
          ContactHelper.removeTeamMember(teamId, contact.getUserId(), new ImCallback() {
            @Override
            public void onSuccess(Object data) {
              TeamGroupMemActivity.this.hideLoading();
              ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.has_move_member));

              // 清除群聊头像中的缓存
              SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
              TeamGroupMemActivity.this.hideLoading();
              ToastUtils.showToastOnUiThread(getActivity(), errMsg);
            }
          });
        }
      });
      return dialog;
    }

    /**
     * On success, sets the local admin flag and regroups, so the row moves into the admin section
     * without fetching again. Failure leaves the flag unchanged and shows the server message.
     */
    private void setAdmin(final ContactsInfoVO contact) {
      showLoading();
      ContactHelper.setTeamAdmin(teamId, contact.getUserId(), new ImCallback() {
        @Override
        public void onSuccess(Object data) {
          hideLoading();
          ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.set_admin_success));
          contact.setTeamAdmin(true);
          sortAndGroup();
          // 清除群聊头像中的缓存
          SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
          hideLoading();
          ToastUtils.showToastOnUiThread(getActivity(), errMsg);
        }
      });
    }

    /**
     * The reverse of setAdmin: clears the local flag and regroups, so the row moves back to the
     * member section.
     */
    private void cancelAdmin(final ContactsInfoVO contact) {
      showLoading();
      ContactHelper.cancelTeamAdmin(teamId, contact.getUserId(), new ImCallback() {
        @Override
        public void onSuccess(Object data) {
          hideLoading();
          ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.cancel_admin_success));
          contact.setTeamAdmin(false);
          sortAndGroup();
          // 清除群聊头像中的缓存
          SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(teamId));
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
          hideLoading();
          ToastUtils.showToastOnUiThread(getActivity(), errMsg);
        }
      });
    }

    /**
     * Offers remove, cancel admin, and a plain cancel item whose null listener only closes the
     * menu.
     */
    private void showAdminMenu(final ContactsInfoVO contact) {
      List<ContextMenuDialog.MenuItem2> menus = new ArrayList<ContextMenuDialog.MenuItem2>();
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.team_group_mem_delete), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          buildDeleteDialog(contact).show();
        }
      }));
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.team_group_mem_cancle_admin), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          cancelAdmin(contact);
        }
      }));
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.cancel_button), null));
      if (menus.size() > 0) {
        ContextMenuDialog dialog = new ContextMenuDialog(TeamGroupMemActivity.this.getActivity());
        for (ContextMenuDialog.MenuItem2 menuItem : menus) {
          dialog.addItem(menuItem);
        }
        dialog.layoutRows();
        dialog.show();
      }
    }

    /**
     * Same as showAdminMenu, but with set admin in place of cancel admin, for members without the
     * flag.
     */
    private void showMemberMenu(final ContactsInfoVO contact) {
      List<ContextMenuDialog.MenuItem2> menus = new ArrayList<ContextMenuDialog.MenuItem2>();
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.team_group_mem_delete), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          buildDeleteDialog(contact).show();
        }
      }));
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.team_group_mem_set_admin), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          setAdmin(contact);
        }
      }));
      menus.add(new ContextMenuDialog.MenuItem2(getString(R.string.cancel_button), null));
      if (menus.size() > 0) {
        ContextMenuDialog dialog = new ContextMenuDialog(TeamGroupMemActivity.this.getActivity());
        for (ContextMenuDialog.MenuItem2 menuItem : menus) {
          dialog.addItem(menuItem);
        }
        dialog.layoutRows();
        dialog.show();
      }
    }
  }

  /**
   * Reads the earlier choices from the "mySelectUserVOs" extra. A missing extra becomes an empty
   * list, so the bottom view and the save handler never get null.
   */
  private void loadSelectedUsers() {
    selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
    if (selectedUsers == null) {
      selectedUsers = new ArrayList<ContactsInfoVO>();
    }
    selectMembersBottom.setSelectedMembers(selectedUsers);
  }

}
