/*
 * Lets the user pick people or chat groups and collects the picks in one selection list shown in
 * the bottom bar. Outside forward mode it shows a letter-sectioned contact list. That list is
 * loaded from the local database and replaced by the server friend list once it arrives. In
 * forward mode it shows recent chats plus keyword search over contacts and groups. Typing calls
 * searchContacts, which fetches server pages; a reply is dropped if the box no longer holds its
 * keyword. Sub-screens started for result return an updated selection, which is then re-synced
 * into the adapters. Background loads report back through UiHandler messages.
 */
package com.neusoft.snap.activities.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.department.ExternalDeptsActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.NewOrganizationActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.activities.qrcode.QrcodeHelper;
import com.neusoft.snap.activities.search.SearchContactActivity;
import com.neusoft.snap.adapter.ContactsSearchAdapter;
import com.neusoft.snap.adapter.RecentChatSelectAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.search.group.GroupSearchAdapter;
import com.neusoft.snap.search.group.GroupSearchDataSource;
import com.neusoft.snap.search.group.GroupSearchRemoteSource;
import com.neusoft.snap.search.group.SearchGroupActivity;
import com.neusoft.snap.utils.ContactsComparator;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMembersActivity extends NmafFragmentActivity implements OnClickListener,
		ContactsSearchAdapter.OnSelectChangeListener,
		RecentChatSelectAdapter.OnChatCheckedListener,
		GroupSearchAdapter.OnSelectListener {
	/**
	 * Message code UiHandler treats as "recent chats loaded"; code 1 means "contacts ready,
	 * rebuild the contact adapter".
	 */
	private static int RECENT_LOADED_MSG = 2;
	/**
	 * Shows selectedList; most code paths that change the list pass it back here through
	 * setSelectedMembers so the strip stays in step.
	 */
	SelectMembersBottomView bottomBar;
	private SnapTitleBar titleBar;
	private PtrClassicFrameLayout ptrLayout;
	private PinnedHeaderListView contactListView;
	private ListView recentListView;
	private SearchEditText searchEdit;

	private TextView emptyTipText;
	/**
	 * Set when the contact search finds nothing or fails; the empty tip shows only when this and
	 * groupsEmptyFlag are both true.
	 */
	private boolean contactsEmptyFlag = false;
	private boolean groupsEmptyFlag = false;

	// 分组下的联系人是否被排除，排除为true
	private boolean[][] excludedMatrix;

	// 分组索引条，字母表
	private SideBar sideBar;
	/**
	 * Group headers of the contact list; buildSectionIndex rebuilds it with the letters sorted and
	 * "#" last, and adapter group positions index straight into it.
	 */
	private String[] sectionLetters = new String[]{};

	// 它可以对list列表进行排序
	private ContactsComparator pinyinComparator;
	// 列表适配器
	private ContactSectionAdapter contactAdapter;
	/**
	 * Created in forward mode only, once recent chats load or the search is cleared; the title-bar
	 * and bottom-bar handlers null-check it for that reason.
	 */
	private RecentChatSelectAdapter recentAdapter;
	private GroupSearchAdapter groupSearchAdapter;
	private ContactsSearchAdapter contactSearchAdapter;

	// 所有联系人列表
	private List<ContactsInfoVO> allContacts = new ArrayList<ContactsInfoVO>();
	// 当前显示联系人列表
	private List<ContactsInfoVO> visibleContacts = new ArrayList<ContactsInfoVO>();

	private View forwardSearchLayout;

	/**
	 * Number of departments in the last "my departments" reply; exactly 1 opens that department
	 * directly.
	 */
	private int deptResultCount = 0;

	/**
	 * Read from the current user's profile; the value 1 leaves only the contact entry visible in
	 * the list header.
	 */
	private int userType = 0;

	/**
	 * From the current user's profile; when set (and userType is not 1), the header shows the
	 * external-departments entry beside the department entry.
	 */
	private boolean hasOuters = false;

	// 列表头部
	private View headerView;
	private View contactEntry;
	private View friendEntry;
	private View deptEntry;
	private View qrcodeEntry;
	private View groupEntry;
	private View externalEntry;
	private TextView contactTipText;
	private TextView recentTipText;
	private boolean addFriendMode = false;
	private boolean recentMode = false;
	private boolean organizationVisible = true;
	/**
	 * When set in the profile, the header hides every organisation entry, and keyword searches go
	 * to the friend-search URL instead of the user-search URL.
	 */
	private boolean friendChatOnly = false;

	// 下拉刷新标志
	private boolean refreshing = false;
	/**
	 * Set once the server friend list has been applied, so that a slower local database load
	 * arriving afterwards is ignored.
	 */
	private boolean remoteLoaded = false;
	/**
	 * Cleared when a search page comes back shorter than Constant.retryCount; while false,
	 * pull-to-refresh is refused.
	 */
	private boolean hasMoreData = true;
	/**
	 * True while a non-empty keyword is shown; pull-to-refresh is only allowed then, so paging
	 * applies only to search results.
	 */
	private boolean searchActive = false;
	// 搜索栏搜索关键字
	private String searchKeyword;
	// 分页索引
	private int pageIndex = 1;
	// 滚动索引
	private int scrollPosition = -1;

	/**
	 * The full contact result of the last forward-mode search; only the first three are shown
	 * inline, and the whole list is passed to the "more contacts" screen.
	 */
	private List<ContactsInfoVO> searchResultContacts = new ArrayList<ContactsInfoVO>();
	/**
	 * Last group search result, kept whole for the "more groups" screen while the inline list
	 * shows at most three.
	 */
	private List<TalkGroupVO> searchGroups = new ArrayList<TalkGroupVO>();
	// 要排除掉的人
	private ArrayList<String> excludedIds = null;
	// 已选id
	private ArrayList<String> selectedIds = null;

	/**
	 * Picked items, each a ContactsInfoVO or TalkGroupVO; it is handed to child screens under
	 * "mySelectUserVOs" and replaced by what they return.
	 */
	private ArrayList<SelectBaseVO> selectedList = new ArrayList<SelectBaseVO>();

	private Handler uiHandler;
	/**
	 * Checked state keyed by user id (or target id for groups); contact rows read it for their
	 * tick icon, and the contact adapter adds a false entry for every contact it is given.
	 */
	private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Static so other screens can see it; onCreate resets it, and the save button does nothing
	 * while it is true.
	 */
	public static boolean saveInProgress;

	private List<RecentChatVO> recentChats = new ArrayList<RecentChatVO>();

	/**
	 * In forward mode a tap selects one target at once; the right title button turns this off for
	 * multi-select, and the left button turns it back on.
	 */
	private boolean singleSelectMode = true;
	private View searchContactLayout;
	private ListView searchContactList;
	private RelativeLayout moreContactsRow;
	private View searchGroupLayout;
	private ListView searchGroupList;
	private View moreGroupRow;
	private TextView groupTipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 公用的变量初始化
		saveInProgress = false;

		// recentMode holds isForwardMode: forwarding picks from the recent chats.
		addFriendMode = SelectMembersHelper.isAddFriendMode(getIntent());
		recentMode = SelectMembersHelper.isForwardMode(getIntent());

		setContentView(R.layout.activity_select_members);

		// Registers this screen with the helper's activity stack; onDestroy clears that stack.
		SelectMembersHelper.pushActivity(this);

		uiHandler = new UiHandler(this);

		// 按拼音排序的比较器
		pinyinComparator = new ContactsComparator();

		// initViews must run before setListeners, which attaches handlers to the views found
		// there.
		initViews();
		setListeners();

		// The adapter starts on the still-empty allContacts list; the loads below replace it
		// through UiHandler message 1.
		contactAdapter = new ContactSectionAdapter(this, allContacts);
		contactListView.setAdapter(contactAdapter);
		bottomBar.setSelectedMembers(selectedList);

		// Forward mode reads only recent chats; add-friend mode loads no list and waits for a
		// search; otherwise the local and server loads run side by side and remoteLoaded decides
		// which one is kept.
		if (recentMode) {
			loadRecentChats();
		} else {
			if (!addFriendMode) {
				loadLocalContacts();
				loadRemoteFriends();
			}
		}

		// Remembered so the group event handlers react only to events for this group.
		if (CommonUtils.isNotBlank(SelectMembersHelper.getSelectionTag())) {
			groupId = SelectMembersHelper.getSelectionTag();
		}
	}

	/**
	 * Reads the "mySelectUserIds" extra on first call and caches it; from then on the result is
	 * never null, an empty list when the extra is absent.
	 */
	public List<String> getSelectedUserIds() {
		if (selectedIds == null) {
			selectedIds = getIntent()
					.getStringArrayListExtra("mySelectUserIds");
		}
		if (selectedIds == null) {
				selectedIds = new ArrayList<String>();
		}
		return selectedIds;
	}

	/**
	 * Same lazy pattern for the "myExcludeUserIds" extra; an absent extra gives an empty list, so
	 * nothing is excluded.
	 */
	public ArrayList<String> getExcludedUserIds() {
		if (excludedIds == null) {
			excludedIds = getIntent().getStringArrayListExtra(
					"myExcludeUserIds");
		}
		if (excludedIds == null) {
			excludedIds = new ArrayList<String>();
		}
		return excludedIds;
	}

	/**
	 * When the event's group id matches groupId, shows the exit reason carried by the event in a
	 * dialog.
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent ev) {
		String memo = (String) ev
				.getData("group_exit_reason_msg");
		String gid = (String) ev
				.getData("groupId");

		if (TextUtils.equals(gid, groupId)) {
			showGroupChangeInfoDialog(memo);
		}
	}

	private String groupId;

	/**
	 * A member change in the matching group shows a fixed "members changed" message instead of a
	 * reason from the event.
	 */
	@UIEventHandler(UIEventType.GroupMemChangeMsg)
	public void eventOnGroupMemChange(UIEvent ev) {
		String gid = (String) ev
				.getData("groupId");
		if (TextUtils.equals(gid, groupId)) {
			showGroupChangeInfoDialog(getString(R.string.title_group_member_changed));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	String getTitleFromIntent() {
		return getIntent().getStringExtra("myTitle");
	}

	/**
	 * Finds the views, sets which header entries show from the user's profile, and sets up the
	 * forward-mode or contact-list layout.
	 */
	private void initViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		String title = getTitleFromIntent();
		if (title != null) titleBar.setTitle(title);

		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.select_ptr_layout);
		contactListView = (PinnedHeaderListView) findViewById(R.id.addgroupmember_list);
		recentListView = (ListView) findViewById(R.id.recent_list);
		searchEdit = (SearchEditText) findViewById(R.id.addgroupmem_filter_edit);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		bottomBar = (SelectMembersBottomView)findViewById(R.id.selectMembersBottom);
		if(selectedList!=null && selectedList.size()>0){
			bottomBar.setSelectedMembers(selectedList);
		}
		emptyTipText = (TextView) findViewById(R.id.title_layout_no_groupmember);
		// 通讯录搜索
		forwardSearchLayout = findViewById(R.id.forward_search_layout);
		// 通讯录list增加个head
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.select_members_listview_head,
				null);
		deptEntry = headerView.findViewById(R.id.ll_dept);
		qrcodeEntry = headerView.findViewById(R.id.ll_qrcode);
		groupEntry = headerView.findViewById(R.id.ll_group);
		externalEntry = headerView.findViewById(R.id.ll_external);
		contactEntry = headerView.findViewById(R.id.ll_contact);
		friendEntry = headerView.findViewById(R.id.ll_friend);

		contactTipText = (TextView) headerView.findViewById(R.id.contact_tip);
		recentTipText = (TextView) headerView
				.findViewById(R.id.recent_tip);
		updateDeptName();

		userType = UserProfileManager.getInstance().getCurrentUser().getType();
		hasOuters = UserProfileManager.getInstance().getCurrentUser().isHasOuters();

		// 设置组织机构是否可见
		organizationVisible = UserProfileManager.getInstance().isDisplayOrganization();
		friendChatOnly = UserProfileManager.getInstance().isFriendChatOnly();

		// With the organisation shown: friend-only hides every entry; user type 1 shows just the
		// contact entry; users with outers get department and external entries; others get the
		// department entry only. The group entry is hidden in every branch.
		if (organizationVisible) {
			if (friendChatOnly) {
				contactTipText.setVisibility(View.GONE);
				deptEntry.setVisibility(View.GONE);
				groupEntry.setVisibility(View.GONE);
				externalEntry.setVisibility(View.GONE);
				contactEntry.setVisibility(View.GONE);
			} else if(userType == 1) {
				deptEntry.setVisibility(View.GONE);
				groupEntry.setVisibility(View.GONE);
				externalEntry.setVisibility(View.GONE);
				contactEntry.setVisibility(View.VISIBLE);
			} else if (hasOuters) {
				deptEntry.setVisibility(View.VISIBLE);
				groupEntry.setVisibility(View.GONE);
				externalEntry.setVisibility(View.VISIBLE);
				contactEntry.setVisibility(View.GONE);
			} else {
				deptEntry.setVisibility(View.VISIBLE);
				groupEntry.setVisibility(View.GONE);
				externalEntry.setVisibility(View.GONE);
				contactEntry.setVisibility(View.GONE);
			}
		} else {
			contactTipText.setVisibility(View.GONE);
			deptEntry.setVisibility(View.GONE);
			groupEntry.setVisibility(View.GONE);
			externalEntry.setVisibility(View.GONE);
			contactEntry.setVisibility(View.GONE);
		}

		// Forward mode swaps the pull-to-refresh contact list for the recent-chat list. The search
		// result views and adapters are looked up only here, so they stay null in other modes.
		if (recentMode) {
			recentListView.setVisibility(View.VISIBLE);
			ptrLayout.setVisibility(View.GONE);
			contactListView.setVisibility(View.GONE);
			friendEntry.setVisibility(View.VISIBLE);
			recentListView.addHeaderView(headerView);

			titleBar.setRightLayoutText(getActivity().getString(R.string.multi_select));
			sideBar.setVisibility(View.GONE);

			searchContactLayout = findViewById(R.id.search_contact_layout);
			searchContactList = (ListView) findViewById(R.id.im_search_contact_listview);
			moreContactsRow = (RelativeLayout) findViewById(R.id.im_search_more_contacts_rl);
			moreContactsRow.setOnClickListener(this);
			contactSearchAdapter = new ContactsSearchAdapter(getActivity(), true);
			searchContactList.setAdapter(contactSearchAdapter);

			searchGroupLayout = findViewById(R.id.search_group_layout);
			searchGroupList = (ListView) findViewById(R.id.im_search_group_listview);
			moreGroupRow = findViewById(R.id.im_search_more_group_rl);
			groupTipText = (TextView) findViewById(R.id.group_tip);
			moreGroupRow.setOnClickListener(this);
			groupSearchAdapter = new GroupSearchAdapter(getActivity(), true);
			searchGroupList.setAdapter(groupSearchAdapter);
		} else {
			recentListView.setVisibility(View.GONE);
			ptrLayout.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.VISIBLE);
			friendEntry.setVisibility(View.GONE);
			recentTipText.setVisibility(View.GONE);
		}
		// The QR-code entry is only offered when adding friends.
		qrcodeEntry.setVisibility(addFriendMode ? View.VISIBLE : View.GONE);

		contactListView.addHeaderView(headerView);
	}

	/**
	 * Labels the department entry from the stored party-member role: "1" gets the
	 * party-organisation text, any other value (including none) the my-branch text.
	 */
	private void updateDeptName() {
		TextView deptName = (TextView) headerView
				.findViewById(R.id.ll_dept_name);

		String role = UserPreferences.getInstance()
				.getPartyMemberRole();

		if (TextUtils
				.equals("1",
						role)) {
			deptName.setText(getResources().getString(
					R.string.contact_party_org));
		} else {
			deptName.setText(getResources().getString(
					R.string.contact_my_branch));
		}
	}

	/**
	 * Turns a recent chat into a selection item. A "user" chat becomes a ContactsInfoVO whose
	 * target id doubles as user id. Any other becomes a TalkGroupVO. A single tap hands the item
	 * straight to the helper; in multi-select it is added or removed. ArrayList.remove matches by
	 * equals, so removing the fresh object takes out the stored entry only if the VO's equals
	 * matches them.
	 */
	@Override
    public void onChatChecked(RecentChatVO chat, boolean checked, boolean singleChecked) {
		if (chat == null) return;
		if (TextUtils.equals(chat.getMsgType(), "user")) {
			ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
			contactsInfoVO.setTargetId(chat.getTargetId());
			contactsInfoVO.setUserId(chat.getTargetId());
			contactsInfoVO.setUserName(chat.getTargetName());
			contactsInfoVO.setTargetName(chat.getTargetName());
			contactsInfoVO.setTargetType(chat.getMsgType());
			contactsInfoVO.setAvatarUrl(ImUrls.getMiddleAvatarUrl(chat.getTargetId()));
			if (singleChecked) {
				SelectMembersHelper.notifySelectedSingle(contactsInfoVO);
			} else {
				if (checked) {
					selectedList.add(contactsInfoVO);
				} else {
					selectedList.remove(contactsInfoVO);
				}
			}
		} else {
			TalkGroupVO talkGroupVO = new TalkGroupVO();
			talkGroupVO.setTargetId(chat.getTargetId());
			talkGroupVO.setTargetName(chat.getTargetName());

			// Group type code: "teamGroup" maps to "3"; meeting, activity and course chats keep
			// their own type name; any other group chat gets "1".
			String type = "1";
			if (TextUtils.equals(chat.getMsgType(), "teamGroup")) {
				type = "3";
			} else if (TextUtils.equals(chat.getMsgType(), "groupMeeting")) {
				type = "groupMeeting";
			} else if (TextUtils.equals(chat.getMsgType(), "groupActivity")) {
				type = "groupActivity";
			} else if (TextUtils.equals(chat.getMsgType(), "groupCourse")) {
				type = "groupCourse";
			}

			talkGroupVO.setType(type);
			// A chat with its own avatar id uses that; otherwise the avatar comes from the
			// discussion-group id.
			String avatar = CommonUtils.isNotBlank(chat.getAvatar())
					? ImUrls.getMiddleAvatarUrl(chat.getAvatar())
					: ImUrls.getDiscussionGroupAvatarUrl(chat.getDiscussionGroupId());
			talkGroupVO.setAvatarUrl(avatar);
			if (singleChecked) {
				SelectMembersHelper.notifySelectedSingle(talkGroupVO);
			} else {
				if (checked) {
					selectedList.add(talkGroupVO);
				} else {
					selectedList.remove(talkGroupVO);
				}
			}
		}
		bottomBar.setSelectedMembers(selectedList);
	}

	/**
	 * Called by the group search adapter; rows it reports as not checkable are ignored, and
	 * single-select sends the group straight to the helper.
	 */
	@Override
	public void onSelectChanged(TalkGroupVO talkGroupVO, boolean checked, boolean canCheck, boolean singleChecked) {
		if (talkGroupVO == null) {
			return;
		}
		if (!canCheck) {
			return;
		}
		if (singleChecked) {
			SelectMembersHelper.notifySelectedSingle(talkGroupVO);
		} else {
			if (checked) {
				selectedList.add(talkGroupVO);
			} else {
				selectedList.remove(talkGroupVO);
			}
		}
		bottomBar.setSelectedMembers(selectedList);
	}

	/**
	 * Called by the contact search adapter; in single-select the current user is refused with a
	 * toast, since a message cannot be forwarded to oneself.
	 */
	@Override
	public void onItemChecked(ContactsInfoVO contactsInfoVO, boolean checked, boolean canCheck,
							  boolean singleChecked) {
		if (contactsInfoVO == null) {
			return;
		}
		if (!canCheck) {
			return;
		}
		if (singleChecked) {
			if (TextUtils.equals(contactsInfoVO.getUserId(), UserProfileManager.getInstance().getUserId())) {
				ToastUtils.showToastOnUiThread(getActivity(), getResources().getString(R.string.can_not_forward_to_self));
				return;
			}
			SelectMembersHelper.notifySelectedSingle(contactsInfoVO);
		} else {
			if (checked) {
				selectedList.add(contactsInfoVO);
			} else {
				selectedList.remove(contactsInfoVO);
			}
		}
		bottomBar.setSelectedMembers(selectedList);
	}

	private void setListeners() {
		deptEntry.setOnClickListener(this);
		qrcodeEntry.setOnClickListener(this);
		groupEntry.setOnClickListener(this);
		externalEntry.setOnClickListener(this);
		contactEntry.setOnClickListener(this);
		friendEntry.setOnClickListener(this);

		// Pull-to-refresh gets a header view that also receives its UI callbacks. The footer is
		// set, but load-more is switched off below.
		ptrLayout.setLastUpdateTimeRelateObject(this);
		PtrHeaderView header = new PtrHeaderView(getActivity());
		ptrLayout.setHeaderView(header);
		ptrLayout.addPtrUIHandler(header);
		// 设置上拉加载时候的样式
		PtrHeaderView footerView = new PtrHeaderView(getActivity());
		ptrLayout.setFooterView(footerView);
		ptrLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 因为加载更多数据方法和刷新方法使用的是同一个方法，所以这里要设置一个标志
				refreshing = true;

				// 加载数据
				searchContacts(searchKeyword, pageIndex);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

			}

			// Refresh may start only when the contact list is scrolled to the top (the default
			// check), another page may exist, and a keyword search is showing.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return super.checkCanDoRefresh(frame, contactListView, header)
						&& hasMoreData
						&& searchActive;
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				return false;
			}
		});

		// Records the first visible row so that a refreshed search result can scroll back near it.
		contactListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				scrollPosition = arg1;
			}
		});

		// In forward multi-select the back arrow acts as cancel: it returns to single-select,
		// restores the back icon and the multi-select button, and clears every pick from the list
		// and all three adapters. In any other state it closes the screen as cancelled.
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recentMode && !singleSelectMode) {
					singleSelectMode = true;
					titleBar.hideLeftText();
					titleBar.setLeftLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.back_im, null));
					titleBar.showRightLayout();
					selectedList.clear();
					bottomBar.setSelectedMembers(selectedList);
					if (recentAdapter != null) {
						recentAdapter.setSelectMode(true);
						recentAdapter.loadCheckStates();
					}
					if (groupSearchAdapter != null) {
						groupSearchAdapter.setSelectMode(true);
						groupSearchAdapter.clearChecked();
					}
					if (contactSearchAdapter != null) {
						contactSearchAdapter.setNormalMode(true);
						contactSearchAdapter.clearSelection();
					}
				} else {
					cancelAndFinish();
				}
			}
		});

		// Switches forward mode to multi-select once the recent adapter exists; the search
		// adapters follow so their rows get checkboxes too.
		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recentMode && recentListView != null && recentAdapter != null) {
					singleSelectMode = false;
					recentAdapter.setSelectMode(false);
					titleBar.hideRightLayout();
					titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
					if (groupSearchAdapter != null) {
						groupSearchAdapter.setSelectMode(false);
					}
					if (contactSearchAdapter != null) {
						contactSearchAdapter.setNormalMode(false);
					}
				}
			}
		});

		// Passes the current picks to the helper's count check; a click while a save is in
		// progress is ignored.
		bottomBar.setSaveButtonOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!saveInProgress) {
					ArrayList<SelectBaseVO> list = selectedList;
					SelectMembersHelper.checkSelectCount(getActivity(), list, bottomBar);
				}
			}
		});

		// The search adapters exist only in forward mode (created in initViews), so the listeners
		// are only attached then.
		if (recentMode) {
			groupSearchAdapter.setOnSelectListener(this);
			contactSearchAdapter.setSelectListener(this);
		}

		// Tapping an item in the bottom bar deselects it: the position indexes selectedList. The
		// item is unchecked in the forward-mode adapters and marked false in selectedMap under its
		// user id or target id, and the contact list is redrawn. remove(get(position)) takes out
		// the first entry equal to it.
		StretchedListView.ItemClickListener itemClickListener = new StretchedListView.ItemClickListener() {
			@Override
			public void onItemClick(StretchedListView stretchedListView, View view, int position, long id) {
				SelectBaseVO vo = selectedList.get(position);
				if (recentMode) {
					if (recentAdapter != null) {
						recentAdapter.uncheck(vo);
					}
					if (groupSearchAdapter != null) {
						groupSearchAdapter.deselectItem(vo);
					}
					if (contactSearchAdapter != null) {
						contactSearchAdapter.deselectItem(vo);
					}
				}
				if (vo instanceof ContactsInfoVO) {
					selectedMap.put(((ContactsInfoVO) vo).getUserId(), false);
				} else {
					selectedMap.put(vo.getTargetId(), false);
				}
				contactAdapter.notifyDataSetChanged();
				selectedList.remove(selectedList.get(position));
				bottomBar.setSelectedMembers(selectedList);
			}
		};

		// 右侧字母索引条的触摸监听
		sideBar.setOnTouchingLetterChangedListener(
				new SideBar.LetterChangeListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Maps a touched letter to a flat list position. Each earlier section
						// counts its rows plus one header. Sections A(3 rows) and B(2) make a
						// touch on C land at 3+1+2+1 = 7, and the list header view count is added
						// on top. A letter that is not in sectionLetters leaves the list where it
						// is.
						if (contactAdapter != null) {
							buildSectionIndex(visibleContacts);
							int index = 0;
							boolean flag = false;
							for (int i = 0; i < sectionLetters.length; i++) {
								if (s.equals(sectionLetters[i])) {
									index = i;
									flag = true;
								}
							}

							int sectionIndex = 0;
							for (int i = 0; i < index; i++) {
								sectionIndex = sectionIndex + contactAdapter.getChildrenCount(i) + 1;
							}

							if (flag) {
								contactListView.setSelection(sectionIndex + contactListView.getHeaderViewsCount());
							}
						}

					}

					@Override
					public void onTouchingTop() {
						contactListView.setSelection(0);

					}
				});

		// 监听键盘搜索
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 关闭输入法
					InputMethodManager imm = (InputMethodManager) searchEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					pageIndex = 1;
					refreshing = false;
					hasMoreData = true;
					searchKeyword = searchEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(searchKeyword)) {
						if (recentMode) {
							forwardSearchLayout.setVisibility(View.VISIBLE);
						}
						searchContacts(searchKeyword, pageIndex);
					} else {
						// 恢复为显示通讯录list
						if (recentMode) {
							forwardSearchLayout.setVisibility(View.GONE);
						}
						emptyTipText.setVisibility(View.GONE);
						searchContacts("", pageIndex);
					}
					return true;
				}
				return false;
			}
		});

		// Each edit searches again from page 1 with the text as typed (untrimmed); replies for
		// older text are discarded by the keyword check in searchContacts.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				pageIndex = 1;
				refreshing = false;
				hasMoreData = true;
				searchKeyword = s.toString();
				if (!TextUtils.isEmpty(s)) {
					if (recentMode) {
						forwardSearchLayout.setVisibility(View.VISIBLE);
					}
					searchContacts(searchKeyword, pageIndex);
				} else {
					// 恢复为显示通讯录list
					if (recentMode) {
						forwardSearchLayout.setVisibility(View.GONE);
					}
					emptyTipText.setVisibility(View.GONE);
					searchContacts("", pageIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bottomBar.setOnItemClickListener(itemClickListener);
	}

	// 从本地加载联系人
	private void loadLocalContacts() {
		if(allContacts.size() > 0) allContacts.clear();
		// 从本地获取联系人
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ContactsInfoVO> localContacts = SnapDBManager.getInstance(
						getActivity().getApplicationContext()).getFriends();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The server list, once it has arrived, is kept over the local one.
						if (remoteLoaded) return;
						// Replaces the list object itself rather than copying into it;
						// loadRemoteFriends later clears and refills whichever object allContacts
						// then holds.
						allContacts = localContacts;
						markSelectedContacts();
						Message msg = new Message();
						msg.what = 1;
						uiHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads recent chats on a worker thread and assigns the field there; UiHandler builds the
	 * adapter when the message arrives.
	 */
	private void loadRecentChats() {
		if(recentChats.size() >0) recentChats.clear();

		// 从本地获取最近会话
		new Thread(new Runnable() {
			@Override
			public void run() {
				recentChats = SnapDBManager.getInstance(
						getApplicationContext()).getRecentChats();
				Message msg = new Message();
				msg.what = RECENT_LOADED_MSG;
				uiHandler.sendMessage(msg);
			}
		}).start();
	}

	// 从服务端获取联系人信息
	private void loadRemoteFriends() {
		RequestParams params = new RequestParams();
		String cuid = UserProfileManager.getInstance().getUserId();
		params.put("userId", cuid);
		RequestHelper.getHandle(ImUrls.getFriendAllUrl(),
				params, new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							String code = response.getString("code");
							String message = response.getString("msg");

							if ("0".equals(code)) {
								List<ContactsInfoVO> contactsVO = new ArrayList<ContactsInfoVO>();

								JSONArray friends = JsonUtils
										.getJSONArray(response, "friends");

								// 解析返回的通讯录列表
								for (int i = 0; i < friends.length(); i++) {
									JSONObject user = friends.getJSONObject(i);
									ContactsInfoVO vo = new ContactsInfoVO();
									String userId = JsonUtils.getString(user,
											"userId");
									String userName = JsonUtils.getString(user,
											"userName");
									String relation = JsonUtils.getString(user,
											"relation");
									// Section letter is the upper-cased first character of the
									// name's pinyin; anything outside A–Z, such as a digit, or a
									// blank name falls into the "#" section.
									String letter = "";
									if (CommonUtils.isNotBlank(userName)) {
										letter = PinyinUtils.toPinyin(userName)
												.substring(0, 1).toUpperCase();
									}
									if (letter.matches("[A-Z]")) {
										vo.setSortLetters(letter.toUpperCase());
									} else {
										vo.setSortLetters("#");
									}

									vo.setUserId(userId);
									vo.setUserName(userName);
									vo.setRelation(relation);
									vo.setVp(JsonUtils.getInt(user, "vp", 0));
									vo.setGender(JsonUtils.getString(user, "gender"));
									// Users without internal department info fall back to their
									// outer departments for the same field.
									String deptInfos = JsonUtils.getString(user, "deptInfos");
									if (TextUtils.isEmpty(deptInfos)) {
										deptInfos = JsonUtils.getString(user, "outerDepts");
									}
									vo.setDeptInfos(deptInfos);
									vo.setPos(JsonUtils.getString(user,
											"pos"));
									vo.setTelephone(JsonUtils.getString(user,
											"telephone"));
									vo.setMobilephone(JsonUtils.getString(user, "mobilephone"));
									vo.setEmail(JsonUtils.getString(user, "email"));
									vo.setWorkPlace(JsonUtils.getString(user,
											"workPlace"));
									vo.setBirthday(JsonUtils.getString(user,
											"birthday"));
									vo.setType(JsonUtils.getInt(user, "type", 0));
									vo.setStaffId(JsonUtils.getString(user,
											"staffId"));
									vo.setHasOuters(JsonUtils.getBoolean(user,
											"hasOuters", false));
									vo.setRegion(JsonUtils.getString(user,
											"region"));
									vo.setAddress(JsonUtils.getString(user,
											"address"));
									vo.setFax(JsonUtils.getString(user,
											"fax"));
									vo.setIntroduce(JsonUtils.getString(user,
											"introduce"));
									vo.setStarFriend(JsonUtils.getBoolean(user,
											"starFriend", false));
									vo.setAdminState(JsonUtils.getBoolean(user,
											"adminState", false));
									vo.setImPermit(JsonUtils.getString(user, "imPermit"));
									vo.setPanPermit(JsonUtils.getString(user, "panPermit"));
									contactsVO.add(vo);
								}

								// remoteLoaded is set first so a pending local load will not
								// overwrite this list. Sections are rebuilt and the list sorted.
								// The intent's preselected ids are then marked, and message 1
								// rebuilds the adapter.
								remoteLoaded = true;
								allContacts.clear();
								allContacts.addAll(contactsVO);
								visibleContacts.clear();
								visibleContacts.addAll(allContacts);

								// 构造联系人数组，分组排序
								buildSectionIndex(allContacts);
								Collections.sort(allContacts, pinyinComparator);
								markSelectedContacts();
								bottomBar.refresh();

								Message msg = new Message();
								msg.what = 1;
								uiHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Adds each preselected id from the intent to selectedList once, using the first contact with
	 * that id. The selectedMap check stops a second run from adding it again. Preselected ids [a,
	 * b] with only a in the list add a once, and the later server load skips a because the map
	 * already holds true.
	 */
	private void markSelectedContacts() {
		List<String> previousSelections = getSelectedUserIds();
		if (allContacts != null && allContacts.size() > 0) {
			if (previousSelections != null && previousSelections.size() > 0) {
				for (int j = 0; j < previousSelections.size(); j++) {
					for (ContactsInfoVO contactsInfoVO : allContacts) {
						if (contactsInfoVO.getUserId().equals(previousSelections.get(j))
								&& !Boolean.TRUE.equals(selectedMap.get(contactsInfoVO.getUserId()))) {
							selectedList.add(contactsInfoVO);
							selectedMap.put(contactsInfoVO.getUserId(), true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Always runs on the main thread because network callbacks call it. A non-empty keyword
	 * removes the list header from both lists and enables pull-to-refresh; an empty keyword puts
	 * the header back.
	 */
	public void showSearchResults(final String keyword, final List<ContactsInfoVO> results) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(keyword)) {
					searchActive = false;
					if (recentMode) {
						if (recentListView.getHeaderViewsCount() == 0) {
							recentListView.addHeaderView(headerView);
						}
					} else {
						if (contactListView.getHeaderViewsCount() == 0) {
							contactListView.addHeaderView(headerView);
						}
					}
				} else {
					searchActive = true;
					if (contactListView.getHeaderViewsCount() > 0) {
						contactListView.removeHeaderView(headerView);
					}
					if (recentListView.getHeaderViewsCount() > 0) {
						recentListView.removeHeaderView(headerView);
					}
				}
				if (recentMode) {
					// In forward mode an empty keyword rebuilds the recent-chat adapter with the
					// current mode and picks. A search shows up to three contacts and the "more"
					// row: five results show the first three with the row visible, and the row
					// opens all five.
					if (CommonUtils.isBlank(keyword)) {
						recentListView.setVisibility(View.VISIBLE);
						if (recentChats != null) {
							recentAdapter = new RecentChatSelectAdapter(SelectMembersActivity.this, recentChats);
							recentAdapter.setListener(SelectMembersActivity.this);
							recentAdapter.setSelectMode(singleSelectMode);
							recentAdapter.setSearchMode(false);
							recentAdapter.syncChecked(selectedList);
							recentListView.setAdapter(recentAdapter);
						}
					} else {
						recentListView.setVisibility(View.GONE);
						contactSearchAdapter.setNormalMode(singleSelectMode);

						if (results != null && results.size() > 0) {
							searchContactLayout.setVisibility(View.VISIBLE);
							contactTipText.setVisibility(View.VISIBLE);
							emptyTipText.setVisibility(View.GONE);

							searchResultContacts = results;
							if (searchResultContacts.size() > 3) {
								contactSearchAdapter.setData(results.subList(0, 3), keyword);
								contactSearchAdapter.setSelectedItems(selectedList);
								moreContactsRow.setVisibility(View.VISIBLE);
							} else {
								contactSearchAdapter.setData(searchResultContacts, keyword);
								contactSearchAdapter.setSelectedItems(selectedList);
								moreContactsRow.setVisibility(View.GONE);
							}
						} else {
							searchContactLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// Outside forward mode a new section adapter is built for every result. During
					// a search the side bar and section heads are hidden and matches are
					// highlighted. After a refresh the list scrolls back near the recorded row.
					contactAdapter = new ContactSectionAdapter(SelectMembersActivity.this, results);
					if (!TextUtils.isEmpty(keyword)) {
						sideBar.setVisibility(View.GONE);
						contactAdapter.setHighlightMode(true);
						contactAdapter.setSectionHeadVisible(false);
						contactAdapter.setKeyword(keyword);
					} else {
						sideBar.setVisibility(View.VISIBLE);
					}
					contactListView.setAdapter(contactAdapter);
					if (refreshing && (scrollPosition >= 0)) {
						contactListView.setSelection(scrollPosition + 1);
					}
				}
			}
		});
	}

	/**
	 * Shows the "nothing found" text only when both the contact and the group search have reported
	 * empty or failed.
	 */
	private void updateEmptyTip() {
		if (contactsEmptyFlag && groupsEmptyFlag) {
			emptyTipText.setVisibility(View.VISIBLE);
		} else {
			emptyTipText.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty keyword re-shows the full list from memory without any request. Otherwise the
	 * server is queried for the given page of users. In forward mode groups are also searched,
	 * always from their first page. With no network both searches are skipped after a toast.
	 */
	private void searchContacts(final String keyword, final int page) {
		if (TextUtils.isEmpty(keyword)) {
			visibleContacts.clear();
			visibleContacts.addAll(allContacts);
			if (contactAdapter != null) {
				showSearchResults(keyword, visibleContacts);
			}
			emptyTipText.setVisibility(View.GONE);
		} else {
			// Both flags are reset for each search; outside recent-chat mode no group search runs,
			// so its flag starts set. The empty tip shows only after both the
			// contact search and the group search have set theirs.
			contactsEmptyFlag = false;
			groupsEmptyFlag = !recentMode;
			boolean networkAccess = NetworkUtils.isNetworkAvailable();
			if (!networkAccess) {
				ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
				return;
			}
			RequestParams requestParams = new RequestParams();
			String url = "";
			// Add-friend mode and full-directory users search all users, sending the current time
			// under "_" so each request's parameters differ. Friend-only users search only their
			// friends.
			if (addFriendMode) {
				url = ImUrls.getUserSearchUrlById(page);
				requestParams.put("q", keyword);
				requestParams.put("_", System.currentTimeMillis() + "");
			} else {
				if (UserProfileManager.getInstance().isFriendChatOnly()) {
					url = ImUrls.getFriendSearchUrl(page);
					requestParams.put("q", keyword);
				} else {
					url = ImUrls.getUserSearchUrlById(page);
					requestParams.put("q", keyword);
					requestParams.put("_", System.currentTimeMillis() + "");
				}
			}

			RequestHelper.getRawWithParams(url, requestParams,
					new JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// The reply is used only if the search box still holds this keyword,
							// so answers to earlier keystrokes cannot overwrite newer results.
							if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
								return;
							}
							super.onSuccess(statusCode, response);
							// Each successful reply sets the page number to the one after the
							// page it answered. The next
							// pull-to-refresh then asks for the following page of the same
							// keyword.
							pageIndex = page + 1;
							// A new search replaces the shown contacts; a pull-to-refresh page is
							// appended after them.
							if (!refreshing) {
								visibleContacts.clear();
							}
							try {
								String code = response.getString("code");
								if ("0".equals(code)) {
									JSONArray users = response.getJSONArray("users");
									List<ContactsInfoVO> contactsVO = new ArrayList<ContactsInfoVO>();
									for (int i = 0; i < users.length(); i++) {
										ContactsInfoVO vo = new ContactsInfoVO();
										JSONObject user = (JSONObject) users.get(i);
										vo.setUserId(user.getString("id"));
										String name = user.getString("name");
										vo.setUserName(name);
										vo.setPos(JsonUtils.getString(user, "position"));
										vo.setDeptInfos(JsonUtils.getString(user, "dept"));
										vo.setTopDept(JsonUtils.getString(user, "topDept"));
										vo.setSortLetters(ContactHelper.getSortLetter(name));
										vo.setImPermit(JsonUtils.getString(user, "imPermit"));
										vo.setPanPermit(JsonUtils.getString(user, "panPermit"));
										contactsVO.add(vo);
									}

									// A page shorter than Constant.retryCount is treated as the
									// last, which stops further pull-to-refresh.
									if (contactsVO.size() < Constant.retryCount) {
										hasMoreData = false;
									}
									visibleContacts.addAll(contactsVO);

									if (contactAdapter != null) {
										showSearchResults(keyword, visibleContacts);
									}

									// The empty flag is set only when the combined list is empty,
									// so a short later page after earlier hits keeps the tip
									// hidden.
									if (visibleContacts.size() == 0) {
										contactsEmptyFlag = true;
										updateEmptyTip();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								contactsEmptyFlag = true;
								updateEmptyTip();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
								return;
							}
							contactsEmptyFlag = true;
							updateEmptyTip();
						}

						@Override
						public void onFinish() {
							// Ends the pull-to-refresh animation whether the page succeeded or
							// failed.
							if (refreshing) {
								ptrLayout.refreshComplete();
							}
						}
					});

			if (recentMode) {
				GroupSearchDataSource searchDataSource = new GroupSearchRemoteSource();
				boolean netWorkEnabled = NetworkUtils.isNetworkAvailable();
				if (!netWorkEnabled) {
					return;
				}

				searchDataSource.searchGroups(1, keyword, new GroupSearchDataSource.Callback() {
					@Override
					public void onSuccess(List<TalkGroupVO> data) {
						if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
							return;
						}
						recentListView.setVisibility(View.GONE);
						groupSearchAdapter.setSelectMode(singleSelectMode);

						// An empty group result sets the group empty flag. A null result only
						// hides the group section, and the flag stays unset.
						if (data != null && data.size() == 0) {
							groupsEmptyFlag = true;
							updateEmptyTip();
						}

						if (data != null && data.size() > 0) {
							searchGroups = data;
							searchGroupLayout.setVisibility(View.VISIBLE);
							groupTipText.setVisibility(View.VISIBLE);
							emptyTipText.setVisibility(View.GONE);

							// Shows at most three groups inline, the same way as contacts; the
							// whole result stays in searchGroups for the "more" screen.
							if (searchGroups.size() > 3) {
								groupSearchAdapter.setGroups(data.subList(0, 3), keyword);
								groupSearchAdapter.syncSelected(selectedList);
								moreGroupRow.setVisibility(View.VISIBLE);
							} else {
								groupSearchAdapter.setGroups(data, keyword);
								groupSearchAdapter.syncSelected(selectedList);
								moreGroupRow.setVisibility(View.GONE);
							}
						} else {
							searchGroupLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(String error) {
						if (!TextUtils.equals(keyword, searchEdit.getText().toString())) {
							return;
						}
						groupsEmptyFlag = true;
						updateEmptyTip();
					}
				});
			}
		}
	}

	// 分组
	private void buildSectionIndex(List<ContactsInfoVO> targetContacts) {
		HashMap<String, Integer> sections = new HashMap<String, Integer>();
		int j = targetContacts.size();
		for (int i = 0; i < j; i++) {
			sections.put(targetContacts.get(i).getSortLetters(), i);
		}

		Iterator<String> iterator = sections.keySet().iterator();
		ArrayList<String> tempLetter = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!key.equals("#")) {
				tempLetter.add(key);
			}
		}

		Collections.sort(tempLetter);

		sectionLetters = new String[tempLetter.size() + 1];
		tempLetter.toArray(sectionLetters);
		sectionLetters[sectionLetters.length - 1] = "#";
	}

	// 组内根据字母过滤
	private List<ContactsInfoVO> filterBySortLetter(List<ContactsInfoVO> list,
													String sortLetter) {
		List<ContactsInfoVO> tempList = new ArrayList<ContactsInfoVO>();
		int j = list.size();
		for (int i = 0; i < j; i++) {
			if (sortLetter.equals(list.get(i).getSortLetters())) {
				tempList.add(list.get(i));
			}
		}

		return tempList;
	}

	/**
	 * Asks the server for the user's departments. Exactly one opens that department's member
	 * screen directly; zero or several open the department list instead. Selection extras go
	 * along, except in add-friend mode with several departments, which starts the list without
	 * expecting a result. A parse error or failed request shows a toast.
	 */
	public void openDeptList() {
		RequestParams requestParams = new RequestParams();
		RequestHelper.getHandle(ImUrls.getMyDeptsUrl(),
				requestParams, new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							JSONArray deptInfos = JsonUtils.getJSONArray(
									response, "result");
							deptResultCount = deptInfos.length();

							if (deptResultCount == 1) { // 只有一个部门，直接显示部门成员列表
								JSONObject dept = deptInfos.getJSONObject(0);
								String deptId = JsonUtils.getString(dept,
										"deptId");
								String title = JsonUtils
										.getString(dept, "name");

								Intent intent = new Intent();
								intent.setClass(getActivity(),
										NewOrganizationActivity.class);
								// 传递参数
								 intent.putExtra("deptId", deptId);
								intent.putExtra("deptName", title);

								// 标志传递过去
								if (addFriendMode) {
									SelectMembersHelper.setAddFriendMode(intent);
								} else {
									SelectMembersHelper.setSelectMode(intent);
								}
								SelectMembersHelper.copySelectParams(getIntent(), intent);

								intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
								intent.putStringArrayListExtra("mySelectUserIds", selectedIds);
								startActivityForResult(intent, 10);
							} else {
								if (addFriendMode) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), MyDeptListActivity.class);
									SelectMembersHelper.copySelectParams(getIntent(), intent);
									SelectMembersHelper.setAddFriendMode(intent);
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(), MyDeptListActivity.class);
									SelectMembersHelper.copySelectParams(getIntent(), intent);
									SelectMembersHelper.setSelectMode(intent);

									intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
									intent.putStringArrayListExtra("mySelectUserIds", selectedIds);
									startActivityForResult(intent, 10);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToastRes(getActivity(), R.string.request_error);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						error.printStackTrace();
						if (getActivity() != null) {
							ToastUtils.showToastRes(getActivity(),
									R.string.request_error);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Request code 10 is used for the organisation screens, 11 for the "more results" search
		// screens and 12 for the QR scanner; onActivityResult relies on these codes.
		int i = v.getId();
		if (i == R.id.ll_dept) {// 单击“单位”
			openDeptList();
		} else if (i == R.id.ll_qrcode) {
			Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
			startActivityForResult(intent, 12);
		} else if (i == R.id.ll_group) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), OrganizationListActivity.class);
			intent.putExtra("deptId", "");

			if (addFriendMode) {
				SelectMembersHelper.setAddFriendMode(intent);
			} else {
				SelectMembersHelper.setSelectMode(intent);
			}
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);

		} else if (i == R.id.ll_external) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ExternalDeptsActivity.class);
			if (addFriendMode) {
				SelectMembersHelper.setAddFriendMode(intent);
			} else {
				SelectMembersHelper.setSelectMode(intent);
			}
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (i == R.id.ll_contact) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ExternalDeptsActivity.class);
			if (addFriendMode) {
				SelectMembersHelper.setAddFriendMode(intent);
			} else {
				SelectMembersHelper.setSelectMode(intent);
			}
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (i == R.id.ll_friend) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewOrgMemberListActivity.class);
			intent.putExtra("ORG_MEM_SHOW_FRIEND_FLAG", true);
			SelectMembersHelper.setSelectMode(intent);
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 10);
		} else if (i == R.id.im_search_more_group_rl) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchGroupActivity.class);
			intent.putExtra("searchStr", searchKeyword);
			intent.putExtra("singleMode", singleSelectMode);
			intent.putExtra("msg_list", (Serializable) searchGroups);
			SelectMembersHelper.setSelectMode(intent);
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 11);
		} else if (i == R.id.im_search_more_contacts_rl) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchContactActivity.class);
			intent.putExtra("searchStr", searchKeyword);
			intent.putExtra("singleMode", singleSelectMode);
			intent.putExtra("msg_list", (Serializable) searchResultContacts);
			SelectMembersHelper.setSelectMode(intent);
			SelectMembersHelper.copySelectParams(getIntent(), intent);

			intent.putParcelableArrayListExtra("mySelectUserVOs", selectedList);
			startActivityForResult(intent, 11);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 replaces the picks with the returned list. The bottom bar is updated before the
		// null check, so a missing list also reaches it. In forward mode the screen then switches
		// to multi-select and the three adapters are re-synced.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				selectedList = data.getParcelableArrayListExtra("mySelectUserVOs");
				bottomBar.setSelectedMembers(selectedList);
				if (selectedList == null) return;

				if (recentMode) {
					singleSelectMode = false;

					titleBar.hideRightLayout();
					titleBar.setLeftLayoutText(getActivity().getString(R.string.cancel));
					if (recentAdapter != null) {
						recentAdapter.setSelectMode(false);
						recentAdapter.syncChecked(selectedList);
					}
					if (groupSearchAdapter != null) {
						groupSearchAdapter.setSelectMode(false);
						groupSearchAdapter.syncSelected(selectedList);
					}
					if (contactSearchAdapter != null) {
						contactSearchAdapter.setNormalMode(false);
						contactSearchAdapter.syncSelection(selectedList);
					}
				} else {
					// Only ids already present in selectedMap are re-evaluated, and only contacts
					// count. For example {a: true, b: false} with [b] returned becomes {a: false,
					// b: true}; a contact picked elsewhere with no row here gets no map entry.
					for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
						String key = entry.getKey();
						boolean found = false;
						for (SelectBaseVO vo : selectedList) {
							if (vo instanceof ContactsInfoVO) {
								if (key.equals(((ContactsInfoVO) vo).getUserId())) {
									found = true;
									break;
								}
							}
						}
						if (found) {
							selectedMap.put(key, true);
						} else {
							selectedMap.put(key, false);
						}
					}

					contactAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 11) {
			// Code 11 comes from the "more results" screens; it re-syncs the adapters without
			// changing single- or multi-select mode.
			if (resultCode == RESULT_OK) {
				selectedList = data.getParcelableArrayListExtra("mySelectUserVOs");
				bottomBar.setSelectedMembers(selectedList);
				if (selectedList == null) return;

				if (recentMode) {
					if (recentAdapter != null) {
						recentAdapter.syncChecked(selectedList);
					}
					if (groupSearchAdapter != null) {
						groupSearchAdapter.syncSelected(selectedList);
					}
					if (contactSearchAdapter != null) {
						contactSearchAdapter.syncSelection(selectedList);
					}
				} else {
					for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
						String key = entry.getKey();
						boolean found = false;
						for (SelectBaseVO vo : selectedList) {
							if (vo instanceof ContactsInfoVO) {
								if (key.equals(((ContactsInfoVO) vo).getUserId())) {
									found = true;
									break;
								}
							}
						}
						if (found) {
							selectedMap.put(key, true);
						} else {
							selectedMap.put(key, false);
						}
					}

					contactAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 12) {
			// A successful scan's "result" text is passed on to the QR helper.
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				QrcodeHelper.handleQrResult(getActivity(), result);
			}
		}
	}

	// 内部类

	private class ViewHolder {
		CircleImageView avatarView;
		ImageView noPermissionView;
		TextView nameView;
		TextView positionView;
		TextView deptView;
		TextView topDeptView;
		ImageView checkView;
	}

	/**
	 * 分组适配器
	 */
	private final class ContactSectionAdapter extends ExpandableBaseAdapter implements
			SectionIndexer {
		private DisplayImageOptions displayOptions = null;

		private ContactsInfoVO currentContact = null;
		private Context context;
		private List<ContactsInfoVO> contacts;
		boolean highlightMode = false;
		String keyword = "";
		boolean sectionHeadVisible = true;

		public ContactSectionAdapter(Context context, List<ContactsInfoVO> contacts) {
			this.context = context;
			this.contacts = contacts;

			buildSectionIndex(contacts);
			// Each section row holds contacts.size() cells, enough for the largest possible
			// section.
			excludedMatrix = new boolean[sectionLetters.length][contacts.size()];

			int j = contacts.size();
			for (int i = 0; i < j; i++) {
				// Every contact gets a map entry, defaulting to unchecked, so onItemAddClick can
				// unbox the map value without a null check.
				if (!selectedMap.containsKey(contacts.get(i).getUserId())) {
					selectedMap.put(contacts.get(i).getUserId(), false);
				}
			}
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(0)
					.showImageForEmptyUri(R.drawable.icon_default_person_small)
					.showImageOnFail(R.drawable.icon_default_person_small)
					.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public void setSectionHeadVisible(boolean visible) {
			this.sectionHeadVisible = visible;
		}

		public void setHighlightMode(boolean enabled) {
			this.highlightMode = enabled;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		/**
		 * Returns the child position rather than a contact; rows are looked up through
		 * filterBySortLetter instead.
		 */
		@Override
		public Object getChild(int pos1, int pos2) {
			return pos2;
		}

		@Override
		public long getChildId(int pos1, int pos2) {
			return pos2;
		}

		// 定位到具体某一个联系人
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getChildrenCount(section); i++) {
				String sortStr = contacts.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getGroupCount() {
			return sectionLetters.length;
		}

		@Override
		public int getChildrenCount(int pos1) {
			// Guards the case where no sections were built, so no letter is read.
			if (sectionLetters.length > 0) {
				return filterBySortLetter(contacts, sectionLetters[pos1]).size();
			} else {
				return 0;
			}

		}

		/**
		 * Inflates a new header every time; sections with rows get the letter header, empty ones
		 * the blank layout.
		 */
		@Override
		public View getGroupView(int pos1, View view, ViewGroup parent) {
			if (getChildrenCount(pos1) > 0) {

				view = LayoutInflater.from(context).inflate(
						R.layout.groups_list_head, null);

				TextView groupHeadName = (TextView) view
						.findViewById(R.id.group_head_name);
				groupHeadName.setText(sectionLetters[pos1]);

				if (!sectionHeadVisible) {
					groupHeadName.setVisibility(View.GONE);
				}

			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.groups_list_null_head, null);
			}

			return view;
		}

		@Override
		public View getChildView(final int gp, final int cp, View v,
								 ViewGroup parent) {

			ViewHolder holder = null;

			// 优化listview，使其不卡顿
			if (v == null) {
				holder = new ViewHolder();

				v = LayoutInflater.from(context).inflate(
						R.layout.add_layout_item, null);

				holder.avatarView = (CircleImageView) v.findViewById(R.id.contact_icon);
				holder.noPermissionView = (ImageView) v.findViewById(R.id.im_no_permission_img);
				holder.nameView = (TextView) v.findViewById(R.id.user_name);
				holder.positionView = (TextView) v.findViewById(R.id.user_pos);
				holder.deptView = (TextView) v.findViewById(R.id.user_dept);
				holder.topDeptView = (TextView) v.findViewById(R.id.user_top_dept);
				holder.checkView = (ImageView) v.findViewById(R.id.iv_addmem);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// 单个联系人
			currentContact = filterBySortLetter(contacts, sectionLetters[gp]).get(cp);

			// 这里利用UniversalImageLoader开源控件来实现异步获取图片的功能
			ImageLoader.getInstance().displayImage(
					ImUrls.getMiddleAvatarUrl(currentContact.getUserId()),
					holder.avatarView, displayOptions);

			// 用户姓名
			holder.nameView.setText(currentContact.getUserName());

			// Marks the cell for any excluded user id; cells are only ever set to true, so a row
			// stays excluded for this adapter's lifetime.
			List<String> excludedUserIds = getExcludedUserIds();
			for (int i = 0; i < excludedUserIds.size(); i++) {
				if (currentContact.getUserId().equals(excludedUserIds.get(i))) {
					excludedMatrix[gp][cp] = true;
				}
			}

			// 判断是否为排除状态
			if ((excludedMatrix[gp][cp])) {

				holder.checkView.setVisibility(View.VISIBLE);
				holder.checkView.setBackgroundResource(R.drawable.addmem_noselect);

				v.setOnClickListener(null);
				holder.checkView.setOnClickListener(null);
			} else {

				holder.checkView.setVisibility(View.VISIBLE);

				if (selectedMap != null && currentContact != null && selectedMap.get(currentContact.getUserId()) != null
						&& selectedMap.get(currentContact.getUserId())) {
					// 选中状态
					holder.checkView
							.setBackgroundResource(R.drawable.addmem_green);
				} else {
					holder.checkView
							.setBackgroundResource(R.drawable.addmem_dark);
				}

				// The row and its icon both toggle through onItemAddClick with the icon view, so
				// tapping either updates the same tick image.
				final View checkIcon = holder.checkView;

				holder.checkView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						onItemAddClick(arg0, gp, cp);
					}
				});
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onItemAddClick(checkIcon, gp, cp);
					}
				});
			}

			// 搜索时高亮关键字
			String userName = currentContact.getUserName();
			String deptName = currentContact.getDeptInfos();
			String topDeptName = currentContact.getTopDept();
			String pos = currentContact.getPos();
			// Search rows show name, position and both department lines, colouring the first
			// case-insensitive match in each. Name "Alice" with keyword "li" matches at 1, so
			// characters 1–3 turn green. A null field throws and falls back to plain text in the
			// catch.
			if (highlightMode) {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.deptView.setVisibility(View.VISIBLE);
				holder.topDeptView.setVisibility(View.VISIBLE);
				holder.positionView.setVisibility(View.VISIBLE);
				try {
					int start = userName.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(userName);
						style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SelectMembersActivity.this.getActivity(),
								R.color.common_text_color_green)), start, start + keyword.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.nameView.setText(style);
					} else {
						holder.nameView.setText(userName);
					}

					start = topDeptName.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(topDeptName);
						style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SelectMembersActivity.this.getActivity(),
								R.color.common_text_color_green)), start, start + keyword.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.topDeptView.setText(style);
					} else {
						holder.topDeptView.setText(topDeptName);
					}

					start = deptName.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(deptName);
						style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SelectMembersActivity.this.getActivity(),
								R.color.common_text_color_green)), start, start + keyword.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.deptView.setText(style);
					} else {
						holder.deptView.setText(deptName);
					}

					start = pos.toLowerCase().indexOf(keyword.toLowerCase());
					if (start > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(pos);
						style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SelectMembersActivity.this.getActivity(),
								R.color.common_text_color_green)), start, start + keyword.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.positionView.setText(style);
					} else {
						holder.positionView.setText(pos);
					}

				} catch (Exception e) {
					holder.deptView.setText(deptName);
					holder.nameView.setText(userName);
					holder.positionView.setText(pos);

					e.printStackTrace();
				}
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.deptView.setVisibility(View.GONE);
				holder.topDeptView.setVisibility(View.GONE);
				holder.positionView.setVisibility(View.GONE);

				holder.nameView.setText(userName);
			}

			// 此模式下不显示选择框
			if (addFriendMode) {
				holder.checkView.setVisibility(View.GONE);
				holder.noPermissionView.setVisibility(View.GONE);
				final View checkIcon = holder.checkView;
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onItemAddClick(checkIcon, gp, cp);
					}
				});
			} else {
				// Shows the no-permission mark for contacts whose IM permit the helper rejects;
				// onItemAddClick refuses to multi-select them.
				if (!MessageUtils.isAcceptable(currentContact.getImPermit())) {
					holder.noPermissionView.setVisibility(View.VISIBLE);
				} else {
					holder.noPermissionView.setVisibility(View.GONE);
				}
			}

			return v;
		}

		/**
		 * Add-friend mode opens the contact's details. Single-select sends any contact, permitted
		 * or not, to the helper. Multi-select toggles permitted contacts in selectedMap and
		 * selectedList and refreshes the bottom bar. Unpermitted contacts get a toast.
		 */
		public void onItemAddClick(View checkBoxIcon, int groupPosition,
								   int childPosition) {


			ContactsInfoVO contactInfoVO = filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition);
			if (addFriendMode) {
				// 暂时显示用户详细信息
				ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
				params.setUserId(contactInfoVO.getUserId());
				ContactHelper.openContactDetail(context, params);
			} else {
				if (MessageUtils.isAcceptable(contactInfoVO.getImPermit()) || SelectMembersHelper.isSingleSelect(getIntent())) {
					if (SelectMembersHelper.isSingleSelect(getIntent())) {
						checkBoxIcon.setBackgroundResource(R.drawable.addmem_green);
						SelectMembersHelper.notifySelectedSingle(contactInfoVO);
					} else {
						if (selectedMap.get(filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition).getUserId())) {
							// 如果已经选过，点击后取消选中状态
							checkBoxIcon.setBackgroundResource(R.drawable.addmem_dark);

							selectedMap.put(filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition).getUserId(), false);
							selectedList.remove(filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition));
							bottomBar.setSelectedMembers(selectedList);

						} else {
							// 没选中过点击后变为选中状态
							checkBoxIcon.setBackgroundResource(R.drawable.addmem_green);
							selectedMap.put(filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition).getUserId(), true);

							selectedList.add(filterBySortLetter(contacts, sectionLetters[groupPosition]).get(childPosition));
							bottomBar.setSelectedMembers(selectedList);
						}
					}
				} else {
					ToastUtils.showToastOnUiThread(SelectMembersActivity.this, getString(R.string.target_have_no_im_permission_tip));
				}
			}
		}
	}

	/**
	 * Main-thread handler for the background loads. It holds the activity weakly and returns early
	 * once it is gone, but it reads the outer fields directly as an inner class.
	 */
	class UiHandler extends Handler {
		WeakReference<SelectMembersActivity> activityRef;

		UiHandler(SelectMembersActivity activity) {
			this.activityRef = new WeakReference<SelectMembersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SelectMembersActivity theActivity = activityRef.get();
			if (theActivity == null) return;

			// Rebuilds the sectioned adapter only when contacts exist, sorting them by pinyin
			// first; an empty load leaves the current list in place.
			if (msg.what == 1) {
				if (allContacts.size() > 0) {
					visibleContacts.clear();
					visibleContacts.addAll(allContacts);

					// 根据a-z进行排序源数据
					Collections.sort(allContacts, pinyinComparator);
					contactAdapter = new ContactSectionAdapter(
							SelectMembersActivity.this, allContacts);
					contactListView.setAdapter(contactAdapter);

					bottomBar.refresh();
				}
			} else if (msg.what == RECENT_LOADED_MSG) {
				// Builds the recent-chat adapter, then shows a dialog that cannot be cancelled if
				// the user lacks IM permission.
				recentAdapter = new RecentChatSelectAdapter(
						SelectMembersActivity.this, recentChats);
				recentAdapter.setListener(SelectMembersActivity.this);
				recentListView.setAdapter(recentAdapter);

				if (!UserProfileManager.getInstance().isImPermitted()) {
					showTipCannotCancelDialog(getString(R.string.im_permission_forbiddened_tip2));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the result is set to cancelled.
		super.onBackPressed();
		cancelAndFinish();
	}

	@Override
	protected void onDestroy() {
		// Clears the helper's listener and activity stack.
		SelectMembersHelper.setListener(null);
		SelectMembersHelper.clearActivityStack();

		super.onDestroy();
	}

	/**
	 * Every way out without saving goes through here, so callers always receive RESULT_CANCELED.
	 */
	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
