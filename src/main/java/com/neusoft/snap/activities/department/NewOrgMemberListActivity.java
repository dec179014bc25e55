/*
 * Lists people either from the server, as all employees of the department whose id arrives in the
 * intent, or from the local database as the user's friends, grouped into letter sections with a
 * side bar that jumps to a section and a pull-down that reloads. Both sources end in
 * MemberListAdapter.setMembers, which sorts the list and rebuilds the shared sectionTitles array
 * that every section count and row lookup reads. In select mode each row toggles a person in
 * selectedMembers, which is mirrored in the bottom view and returned to the caller when the screen
 * closes. In friend mode rows show add-friend buttons, and in the remaining mode a row opens the
 * contact detail screen. When a selection tag is set outside friends-only mode, the activity
 * subscribes to that group's change topic and shows a dialog through uiHandler; onDestroy undoes
 * the subscription and the selection-stack push.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ContactsComparator;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen with three behaviours chosen from intent flags in onCreate: select mode, friend mode
 * and plain browsing, with friends-only choosing the data source independently of them.
 */
public class NewOrgMemberListActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private PtrFrameLayout ptrFrame;
    private PinnedHeaderListView memberList;
    private MemberListAdapter memberAdapter;
    private SideBar sideBar;
    private ContactsComparator pinyinComparator;
    SelectMembersBottomView bottomView;
    private PtrHeaderView ptrHeader;
    /**
     * Empty unless onCreate takes the selection tag as the group id; it builds the listener's
     * topic and decides in onDestroy whether to unsubscribe.
     */
    private String groupId = "";
    boolean selectMode = false;
    boolean friendMode = false;
    boolean showFriendsOnly = false;
    /**
     * Shared by the adapter rows, the bottom view and the result intent; initSelectedMembers
     * replaces this instance with the list carried in the intent, so the initial empty list only
     * survives outside select mode.
     */
    private ArrayList<ContactsInfoVO> selectedMembers = new ArrayList<ContactsInfoVO>();
    /**
     * Filled lazily by getExcludedUserIds from the intent, and falls back to an empty list so
     * callers can use contains without a null check.
     */
    private ArrayList<String> excludedUserIds = null;
    private String logTag = "NewOrgMemberListActivity";

    private DisplayImageOptions imageOptions;
    /**
     * Letter titles of the current sections, rebuilt on each setMembers; while it is empty the
     * adapter reports no sections and the side bar finds no match.
     */
    private String[] sectionTitles = new String[]{};
    private List<ContactsInfoVO> allContacts = new ArrayList<ContactsInfoVO>();
    private ImProvider imManager;
    /**
     * Created in onCreate, so its messages are handled on the main thread even when group-change
     * callbacks arrive elsewhere.
     */
    Handler uiHandler;

    private ImMessageListener groupChangeListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            // The topic is the group-change prefix with the group id appended, so only changes for
            // the selected group are delivered, for example prefix plus "g1" for group "g1".
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
        }

        @Override
        public void onMessage(GroupListResponse event) {
            UserProfileManager.getInstance().getCurrentUser().getUserId();
            // Compares the incoming topic against the same prefix plus groupId, so events for
            // other groups are ignored.
            if (event.getTopic().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                String changedType = event.getData().getType();
                String changedValue = event.getData().getValue();

                // A "dissolved" change and a "user" change both become a message whose what is
                // selectRequestCode, the only code MessageHandler acts on; the text is the dialog
                // body.
                if (changedType.equals("dissolved")) {
                    String dissolved = getString(R.string.title_group_dissolved);
                    Message msg = uiHandler.obtainMessage(SelectMembersHelper.selectRequestCode, dissolved);
                    uiHandler.sendMessage(msg);
                } else if (changedType.equals("user")) {
                    String changedToUser = "";
                    // A blank value means some unnamed member changed; a value equal to the
                    // current user's id means this user was removed, and any other id is reported
                    // as a general member change.
                    if (CommonUtils.isBlank(changedValue)) {
                        changedToUser = getString(R.string.title_group_member_changed);
                    } else {
                        if (ContactHelper.isCurrentUser(changedValue)) {
                            changedToUser = getString(R.string.title_group_removed);
                        } else {
                            changedToUser = getString(R.string.title_group_member_changed);
                        }
                    }
                    Message msg = uiHandler.obtainMessage(SelectMembersHelper.selectRequestCode, changedToUser);
                    uiHandler.sendMessage(msg);
                } else if (changedType.equals("name")) {
                    changedValue.isEmpty();
                }
            }
        }

        @Override
        public void onError(String message) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_member_list_new);

        // The mode flags are read before initViews, because the title and the row layout choices
        // depend on them.
        this.selectMode = SelectMembersHelper.isSelectMode(getIntent());
        this.showFriendsOnly = getIntent().getBooleanExtra(
                "ORG_MEM_SHOW_FRIEND_FLAG", false);
        this.friendMode = SelectMembersHelper.isAddFriendMode(getIntent());

        if (selectMode) {
            // Registers this screen with the selection helper; onDestroy pops it under the same
            // selectMode condition, so pushes and pops stay paired.
            SelectMembersHelper.pushActivity(this);
            bottomView = (SelectMembersBottomView) this.findViewById(R.id.selectMembersBottom);
            // Needs bottomView already assigned, because initSelectedMembers hands the restored
            // selection to it.
            initSelectedMembers();
            bottomView.setSaveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<ContactsInfoVO> selectedContacts = selectedMembers;
                    // The save button passes the live selection to the helper, which checks the
                    // count against the bottom view.
                    SelectMembersHelper.checkSelectCount(
                            NewOrgMemberListActivity.this.getActivity(),
                            (ArrayList) selectedContacts,
                            bottomView);
                }
            });
            bottomView
                    .setOnItemClickListener(new StretchedListView.ItemClickListener() {

                        @Override
                        public void onItemClick(StretchedListView alv,
                                                View v, int position, long id) {
                            // The clicked position indexes straight into selectedMembers, the list
                            // given to the bottom view; the adapter is refreshed so that person's
                            // row icon turns back to unselected.
                            selectedMembers.remove(selectedMembers.get(position));
                            memberAdapter.notifyDataSetChanged();
                            bottomView.setSelectedMembers(selectedMembers);
                        }
                    });
        }

        // Avatars show a default person image while loading or when the URL is empty, are cached
        // in memory and on disc, and are decoded as RGB_565, which uses two bytes per pixel
        // instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        uiHandler = new MessageHandler(this);
        this.imManager = ImProvider.getInstance();
        // Subscribes only when a selection tag exists and the list is not friends-only; groupId
        // stays empty otherwise, which is the same test onDestroy uses before unsubscribing.
        if (CommonUtils.isNotBlank(SelectMembersHelper.getSelectionTag()) && !showFriendsOnly) {
            groupId = SelectMembersHelper.getSelectionTag();
            imManager.subscribe(groupChangeListener);
        }
        // initViews must run before setAdapter because it assigns memberList, and the comparator
        // must exist before reload because setMembers sorts with it.
        initViews();
        pinyinComparator = new ContactsComparator();
        memberAdapter = new MemberListAdapter();
        memberList.setAdapter(memberAdapter);
        // The first load passes true so the loading dialog is shown; pull-to-refresh reloads pass
        // false.
        reload(true);
    }

    /** Friends-only mode lists the local friends; otherwise the department comes from the server. */
    private void reload(boolean showProgress) {
        if (showFriendsOnly) {
            loadLocalMembers(showProgress);
        } else {
            loadMembers(getDeptId(), showProgress);
        }
    }

    /**
     * Read from the intent on every call; it is null when the extra is absent, and that value is
     * still sent as the request parameter.
     */
    public String getDeptId() {
        return getIntent().getStringExtra("deptId");
    }

    public String getDeptName() {
        return getIntent().getStringExtra("deptName");
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Friends-only mode uses a fixed title, while other modes show the department name from
        // the intent.
        if (showFriendsOnly) {
            titleBar.setTitle(getString(R.string.my_friend));
        } else {
            titleBar.setTitle(getDeptName());
        }
        ptrFrame = (PtrFrameLayout) this.findViewById(R.id.org_member_ptr);
        memberList = (PinnedHeaderListView) this.findViewById(R.id.org_member_list);
        sideBar = (SideBar) this.findViewById(R.id.side_bar);
        // Maps a touched letter to a list position so the pinned-header list can jump to that
        // section.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (memberAdapter != null) {
                    boolean hasInitial = false;
                    int group = 0;
                    // The loop does not stop at a match, so when several titles are equal the last
                    // index wins.
                    for (int i = 0; i < sectionTitles.length; i++) {
                        if (s.equals(sectionTitles[i])) {
                            hasInitial = true;
                            group = i;
                        }
                    }
                    // Each earlier section adds one row for its header plus its member rows; with
                    // titles A, B, D holding 2, 3 and 4 people, touching D gives (1+2)+(1+3) = 7,
                    // the position of D's header.
                    int position = 0;
                    for (int i = 0; i < group; i++) {
                        position += 1;
                        position += memberAdapter.getCountForSection(i);
                    }
                    // A letter with no section leaves the list where it is instead of jumping to
                    // position 0.
                    if (hasInitial) {
                        memberList.setSelection(position);
                    }
                }
            }

            @Override
            public void onTouchingTop() {
                // The top of the side bar always scrolls back to the first row, even before any
                // data has loaded.
                memberList.setSelection(0);
            }
        });

        // header
        ptrHeader = new PtrHeaderView(getActivity());

        // ptr
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(500);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        // The header view is installed as the header and also registered as a UI handler, so it
        // receives the pull and refresh state changes it draws.
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads without the loading dialog. The pull header is the only
                // progress shown.
                reload(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list content is scrolled to its top, as decided
                // by PtrUtils.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Reads the friends from the local database on the calling thread and fills the adapter
     * directly, so it needs no background task.
     */
    public void loadLocalMembers(final boolean showProgress) {
        List<ContactsInfoVO> contacts = SnapDBManager.getInstance(getActivity().getApplicationContext()).getFriends();
        // Ends any running pull animation before the list is replaced; the loading dialog is
        // hidden only on the showProgress path, as in loadMembers.
        ptrFrame.refreshComplete();
        if (showProgress) {
            hideLoading();
        }
        memberAdapter.setMembers(contacts);
    }

    /**
     * Fetches all employees of deptId, parses the reply in an AsyncTask and hands the list to the
     * adapter on the main thread.
     */
    public void loadMembers(String deptId, final boolean showProgress) {
        RequestParams rp = new RequestParams();
        rp.put("deptId", deptId);
        RequestHelper.getHandle(ImUrls.getAllEmployeesUrl(), rp, new JsonResponseHandler() {

            @Override
            public void onStart() {
                // The loading dialog appears only for initial loads; pull refreshes rely on the
                // pull header instead.
                if (showProgress) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Parsing runs in doInBackground off the main thread; onPostExecute runs on the
                // main thread, where showMembers touches the views and the adapter.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return parseMembers((JSONObject[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        showMembers((List<ContactsInfoVO>) result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    // Any exception while reading the members stops the loop, and the people
                    // parsed up to that point are still returned, so a bad entry cuts the list
                    // short rather than failing the load.
                    protected List<ContactsInfoVO> parseMembers(JSONObject... object) {
                        List<ContactsInfoVO> result = new ArrayList<ContactsInfoVO>();
                        try {
                            JSONArray members = JsonUtils.getJSONArray(object[0], "members");
                            boolean isOutsideDept = false;
                            try {
                                // A missing or non-boolean flag throws and is caught, leaving
                                // isOutsideDept false, so department info then comes from
                                // deptInfos.
                                isOutsideDept = object[0].getBoolean("isOutSideOrg");
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            if (members != null && members.length() > 0) {
                                for (int i = 0; i < members.length(); i++) {
                                    ContactsInfoVO contact = new ContactsInfoVO();
                                    JSONObject member = (JSONObject) members.get(i);
                                    // org.json getString throws when userId, userName or relation
                                    // is absent, which ends parsing at that member.
                                    contact.setUserId(member.getString("userId"));
                                    String userName = member.getString("userName");
                                    contact.setUserName(userName);
                                    contact.setRelation(member.getString("relation"));
                                    contact.setPos(JsonUtils.getString(member, "pos"));
                                    contact.setFriendSwitch(JsonUtils.getInt(member, "friendSwitch", 0));
                                    // The sort letter computed from the user name decides which
                                    // letter section the person lands in.
                                    String sortLetter = ContactHelper.getSortLetter(userName);
                                    contact.setSortLetters(sortLetter);
                                    contact.setImPermit(JsonUtils.getString(member, "imPermit"));
                                    contact.setPanPermit(JsonUtils.getString(member, "panPermit"));
                                    // Outside-organization replies carry department text under
                                    // outerDepts, internal ones under deptInfos; the missing key
                                    // throws and ends parsing.
                                    contact.setDeptInfos(isOutsideDept ? member.getString("outerDepts") : member
                                            .getString("deptInfos"));
                                    result.add(contact);
                                }
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        return result;
                    }

                    // Called from onPostExecute on the main thread; it ends the pull animation,
                    // hides the dialog only if it was shown, and swaps in the new list.
                    protected void showMembers(List<ContactsInfoVO> result) {
                        super.onPostExecute(result);
                        // 加载组织结构
                        ptrFrame.refreshComplete();// 结束下拉刷新动画
                        if (showProgress) {
                            hideLoading();
                        }
                        memberAdapter.setMembers(result);
                    }
                }.execute(new JSONObject[]{response});
            }

            // On failure the adapter keeps its previous list, and the pull animation and dialog
            // are still closed before the error toast.
            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                ptrFrame.refreshComplete();
                if (showProgress) {
                    hideLoading();
                }
                ToastUtils.showToastRes(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Friend request accept and delete events reload the department silently in friend mode, so
     * the add-friend and is-friend buttons reflect the new relations.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        if (friendMode) {
            loadMembers(getDeptId(), false);
        }
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent event) {
        if (friendMode) {
            loadMembers(getDeptId(), false);
        }
    }

    /**
     * Reads the intent extra once and caches it; an absent extra becomes an empty list, so this
     * never returns null.
     */
    public ArrayList<String> getExcludedUserIds() {
        if (excludedUserIds == null) {
            excludedUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (excludedUserIds == null) {
            excludedUserIds = new ArrayList<String>();
        }
        return excludedUserIds;
    }

    @SuppressWarnings("unchecked")
    private void initSelectedMembers() {
        Intent intent = getIntent();
        selectedMembers = intent
                .getParcelableArrayListExtra("mySelectUserVOs");
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<ContactsInfoVO>();
        }
        bottomView.setSelectedMembers(selectedMembers);
    }

    /**
     * In select mode the selection goes back under the same key it arrived with, so a caller can
     * reopen the screen with the previous result; both the back key and the title bar's left
     * button go through here.
     */
    private void finishWithResult() {
        if (selectMode) {
            Intent returnData = new Intent();
            returnData.putParcelableArrayListExtra("mySelectUserVOs", this.selectedMembers);
            setResult(RESULT_OK, returnData);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Splits members into sections by sort letter; every section count and row lookup filters the
     * full list again using sectionTitles.
     */
    class MemberListAdapter extends SectionedBaseAdapter {
        private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
        PermissionTipClickListener permissionTipListener;
        AddMemberClickListener addMemberListener;

        /**
         * Copies the given list into the adapter's own list, sorts it with the pinyin comparator
         * and only then rebuilds sectionTitles, because section counts read those titles;
         * notifyDataSetChanged comes last so the list sees a consistent state.
         */
        public void setMembers(List<ContactsInfoVO> members) {
            this.members.clear();
            this.members.addAll(members);
            Collections.sort(this.members, pinyinComparator);
            sectionTitles = ContactHelper.getSortLetterIndex(this.members);
            notifyDataSetChanged();
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.length;
        }

        @Override
        public Object getItem(int groupPosition, int childPosition) {
            // Returns the row index rather than a contact; rows take their contacts from
            // ContactHelper.filterBySortLetter instead.
            return childPosition;
        }

        @Override
        public int getCountForSection(int groupPosition) {
            // Guards the empty state before the first load, when sectionTitles has no entries;
            // otherwise the count is the number of members matching that section's letter.
            if (sectionTitles.length > 0) {
                return ContactHelper.filterBySortLetter(members,
                        sectionTitles[groupPosition]).size();
            } else {
                return 0;
            }

        }

        @Override
        public long getItemId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getItemView(int groupPosition, int childPosition,
                                View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the default tag, while the per-row contact
            // goes under the tag_msg key, so the two tags do not overwrite each other.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.add_layout_item, null);
                ViewHolder holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.contact_icon);
                holder.noPermissionIcon = (ImageView) convertView.findViewById(R.id.im_no_permission_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_addmem);
                holder.addFriendButton = (Button) convertView.findViewById(R.id.btn_add_friend);
                holder.isFriendButton = (Button) convertView.findViewById(R.id.btn_is_friend);
                convertView.setTag(holder);
                convertView.setBackgroundColor(Color.WHITE);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Finds the contact by filtering all members to this section's letter and taking the
            // child index, so a row's position must match the sorted order produced by setMembers.
            ContactsInfoVO contact = ContactHelper.filterBySortLetter(members, sectionTitles[groupPosition]).get(childPosition);
            holder.nameView.setText(contact.getUserName());
            final String avatarUrl = ImUrls.getMiddleAvatarUrl(contact.getUserId());
            final ImageView avatar = holder.avatar;
            // The avatar view is tagged with the URL it should show; a load that finishes after
            // the row was recycled for another person no longer matches the tag and is ignored.
            holder.avatar.setTag(R.id.tag_msg, avatarUrl);
            ImageLoader.getInstance().loadImage(avatarUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(avatar.getTag(R.id.tag_msg))) {
                        avatar.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.equals(avatar.getTag(R.id.tag_msg))) {
                        avatar.setImageBitmap(loadedImage);
                    }
                }
            });
            holder.contact = contact;
            if (selectMode) {
                // The no-permission badge follows the contact's IM permit, and it appears only in
                // select mode.
                if (!MessageUtils.isAcceptable(contact.getImPermit())) {
                    holder.noPermissionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.noPermissionIcon.setVisibility(View.GONE);
                }
                // Excluded people show a non-selectable icon and lose both click listeners and
                // tags, so a recycled row cannot keep a handler or contact from its earlier use.
                if (getExcludedUserIds().contains(contact.getUserId())) {
                    holder.addIcon.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    holder.addIcon.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addIcon
                            .setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    // Membership in selectedMembers picks the green or dark icon, so a redraw
                    // after a bottom-view removal shows the new state.
                    if (selectedMembers.contains(contact)) {
                        holder.addIcon
                                .setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        holder.addIcon
                                .setBackgroundResource(R.drawable.addmem_dark);
                    }
                    holder.addIcon.setTag(R.id.tag_msg, contact);
                    convertView.setTag(R.id.tag_msg, contact);
                    // In multi-select a person without IM permission cannot be added: the icon
                    // does nothing and the row shows a tip; single select lets such a person be
                    // chosen.
                    if (!MessageUtils.isAcceptable(contact.getImPermit()) && !SelectMembersHelper.isSingleSelect(getIntent())) {
                        holder.addIcon.setOnClickListener(null);
                        convertView.setOnClickListener(getPermissionTipListener());
                    } else {
                        holder.addIcon.setOnClickListener(getAddMemberListener());
                        convertView.setOnClickListener(getAddMemberListener());
                    }
                }
            } else if (friendMode) {
                holder.addIcon.setVisibility(View.GONE);
                holder.noPermissionIcon.setVisibility(View.GONE);
                if (contact.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                    // INVISIBLE rather than GONE keeps the buttons' space, so rows line up
                    // whatever their state.
                    holder.addFriendButton.setVisibility(View.INVISIBLE);
                    holder.isFriendButton.setVisibility(View.INVISIBLE);

                } else {
                    // An outside relation shows the is-friend button; any other relation offers
                    // the add-friend button.
                    if (ContactHelper.isOutsideRelation(contact.getRelation())) {
                        holder.isFriendButton.setVisibility(View.VISIBLE);
                        holder.addFriendButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.addFriendButton.setVisibility(View.VISIBLE);
                        holder.isFriendButton.setVisibility(View.INVISIBLE);
                    }
                }
                // The contact is tagged on the button so the click handler reads the person from
                // the clicked view rather than from a variable captured by the row.
                holder.addFriendButton.setTag(R.id.tag_msg, contact);
                holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ContactsInfoVO targetInfo = (ContactsInfoVO) view.getTag(R.id.tag_msg);
                        // When the target's friend switch is on, the verification screen opens;
                        // otherwise a request with a formatted greeting naming the current user is
                        // sent directly.
                        if (ContactHelper.isFriendSwitchEnabled(targetInfo)) {
                            ContactHelper.openFriendVerify(getActivity(),
                                    targetInfo.getUserId());
                        } else {
                            String mmsg = StringResources
                                    .getFormattedString(R.string.friend_verify_request_msg,
                                            UserProfileManager.getInstance().getCurrentUser().getUserName());
                            final String userId = targetInfo.getUserId();
                            final String userName = targetInfo.getUserName();
                            ContactHelper.addFriendRequest(userId, mmsg,
                                    new ContactService.FriendRequestCallback() {

                                        @Override
                                        public void onSuccess() {
                                            // After the request succeeds a chat with a draft opens
                                            // only when both the current user and the target have
                                            // IM permission; each missing permission gets its own
                                            // toast.
                                            if (!UserProfileManager.getInstance().isImPermitted()) {
                                                ToastUtils.showToastRes(getActivity(),
                                                        R.string.friend_have_no_im_permission_tip2);
                                                return;
                                            }
                                            if (!MessageUtils.isAcceptable(targetInfo.getImPermit())) {
                                                ToastUtils.showToastRes(getActivity(),
                                                        R.string.friend_have_no_im_permission_tip);
                                                return;
                                            }
                                            ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
                                            target.setAvatarUrl(ImUrls
                                                    .getSmallAvatarUrl(userId));
                                            target.setUserId(userId);
                                            target.setName(userName);

                                            ContactHelper
                                                    .openUserChatWithDraft(getActivity(), target);
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            ToastUtils.showToastOnUiThread(
                                                    getActivity(), msg);
                                        }
                                    });
                        }
                    }
                });

                // In friend mode tapping the row outside the buttons still opens the contact
                // detail.
                convertView.setOnClickListener(itemClickListener);
            } else {
                holder.noPermissionIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.GONE);
                convertView.setOnClickListener(itemClickListener);
            }
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (getCountForSection(section) > 0) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView nameView = (TextView) convertView
                        .findViewById(R.id.group_head_name);
                nameView.setText(sectionTitles[section]);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.groups_list_null_head, null);
            }

            return convertView;
        }

        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the ViewHolder from the row's default tag; a null contact leaves the click
                // without effect.
                ViewHolder holder = (ViewHolder) v.getTag();
                ContactsInfoVO contact = holder.contact;
                if (contact != null) {
                    ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
                    params.setUserId(contact.getUserId());
                    // fromContact is true only for outside relations and is passed with the user
                    // id to the contact detail screen.
                    if (ContactHelper.isOutsideRelation(contact.getRelation())) {
                        params.setFromContact(true);
                    } else {
                        params.setFromContact(false);
                    }
                    ContactHelper.openContactDetail(getActivity(), params);
                }
            }
        };

        /**
         * Created on first use and then shared by every row, since it keeps no per-row state; the
         * tapped row is known from the view passed to onClick.
         */
        PermissionTipClickListener getPermissionTipListener() {
            if (this.permissionTipListener == null) {
                this.permissionTipListener = new PermissionTipClickListener();
            }
            return this.permissionTipListener;
        }

        AddMemberClickListener getAddMemberListener() {
            if (addMemberListener == null) {
                addMemberListener = new AddMemberClickListener();
            }
            return addMemberListener;
        }

        /**
         * Shows the no-IM-permission toast for rows that cannot be selected in multi-select mode.
         */
        private class PermissionTipClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ToastUtils.showToastOnUiThread(NewOrgMemberListActivity.this,
                        NewOrgMemberListActivity.this
                                .getString(R.string.target_have_no_im_permission_tip));
            }
        }

        private class AddMemberClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Both the icon and the row are tagged with the same contact, so the click works
                // from either; for a row click the icon is found inside it to update its
                // background.
                ContactsInfoVO user = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ImageView ivAdd;
                if (v.getId() == (R.id.iv_addmem)) {
                    ivAdd = (ImageView) v;
                } else {
                    ivAdd = (ImageView) v.findViewById(R.id.iv_addmem);
                }
                // Single select reports the chosen person to the helper right away and leaves
                // selectedMembers unchanged; multi-select toggles membership.
                if (SelectMembersHelper.isSingleSelect(getIntent())) {
                    SelectMembersHelper.notifySelectedSingle(user);
                } else {
                    if (selectedMembers.contains(user)) {
                        selectedMembers.remove(user);
                    } else {
                        selectedMembers.add(user);
                    }
                    // The icon colour is decided from the list after the toggle, so it matches
                    // what the bottom view is given next.
                    if (selectedMembers.contains(user)) {
                        ivAdd.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        ivAdd.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    bottomView.setSelectedMembers(selectedMembers);
                }
            }
        }
    }

    class ViewHolder {
        ImageView avatar;
        ImageView noPermissionIcon;
        TextView nameView;
        ImageView addIcon;
        ContactsInfoVO contact;
        Button addFriendButton;
        Button isFriendButton;
    }

    /**
     * Shows the group-change dialog from messages posted by groupChangeListener; the weak
     * reference lets it skip messages once the activity has been collected.
     */
    class MessageHandler extends Handler {
        WeakReference<NewOrgMemberListActivity> activityRef;

        MessageHandler(NewOrgMemberListActivity activity) {
            activityRef = new WeakReference<NewOrgMemberListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewOrgMemberListActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Only selectRequestCode messages are handled, and their obj carries the dialog text
            // built in onMessage.
            if (msg.what == SelectMembersHelper.selectRequestCode) {
                String text = (String) msg.obj;
                showGroupChangeInfoDialog(text);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pops the selection stack and drops the group subscription under the same conditions
        // onCreate used to set them up, before the base class tears down.
        if (selectMode) {
            SelectMembersHelper.popActivity(this);
        }
        if (CommonUtils.isNotBlank(groupId)) {
            imManager.unsubscribe(groupChangeListener);
        }
        super.onDestroy();
    }

}
