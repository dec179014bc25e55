/*
 * Shows one department as a scrolling list: a header holding leader groups and child departments,
 * then members grouped into letter sections that a side bar can jump to. In full mode
 * loadOrganization fetches the department; if it reports members it goes on to loadDeptMembers,
 * and either way it fills the child-department list. In member-only mode, only loadDeptMembers
 * runs. Tapping a child department replaces the container with a new instance of this fragment and
 * adds it to the back stack. In select mode, row taps add or remove people in the host activity's
 * selectedMembers list and report each change through FragmentCallback. Outside select mode, taps
 * open contact details or send friend requests.
 */
package com.neusoft.snap.activities.department;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.utils.ContactsComparator;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示一个组织的层级结构，子组织 + 成员（含领导特殊标记）
 */
public class OrganizationFragment extends NmafBaseFragment {

    /**
     * Fragment manager of the host activity; deptClickListener uses it to swap in the fragment for
     * a deeper department.
     */
    private FragmentManager fragmentManager;
    /**
     * Department shown by this fragment, taken from the arguments; it is reused for the first
     * load, for pull-to-refresh and for reloads after events.
     */
    private String deptId;

    /**
     * Pull-to-refresh container; a refresh calls loadData with showLoading false, so the request's
     * onFinish ends the refresh instead of hiding a dialog.
     */
    private PtrFrameLayout ptrLayout;
    private PtrHeaderView headerView;
    /**
     * Its first adapter position is listHeader, so member section headers and rows start at
     * position 1; setupSideBar depends on this offset.
     */
    private PinnedHeaderListView listView;
    private ContactSectionAdapter contactAdapter;
    private SideBar sideBar;

    /**
     * Inflated once in initViews and added as the list header; it holds both leaderLayout and
     * childDeptLayout.
     */
    private View listHeader;
    /**
     * Made visible when a members response is parsed and its own code is "0".
     */
    private View leaderLayout;
    /**
     * Made visible by showChildDepts when the organization response has at least one child
     * department.
     */
    private View childDeptLayout;

    private NoScrollListView childDeptListView;
    private OrganizationAdapter childDeptAdapter;

    private NoScrollListView leaderListView;
    private LeaderAdapter leaderAdapter;

    /**
     * Shared by the avatar loads in ContactSectionAdapter and MemberGridAdapter. They show the
     * default person icon while loading, for an empty URI and on failure, cache in memory and on
     * disk, and decode as RGB_565, which uses 2 bytes per pixel instead of the 4 used by
     * ARGB_8888.
     */
    private DisplayImageOptions displayImageOptions;

    /**
     * The host activity when it implements FragmentCallback, otherwise null; every use checks for
     * null first.
     */
    private FragmentCallback callback;
    /**
     * Created on first use by getAddMemberListener, so one instance serves every row; the listener
     * reads its member from the clicked view's tag.
     */
    AddMemberClickListener addMemberListener;
    NoPermissionClickListener noPermissionListener;
    //分页
    private int pageIndex = 1;
    //是否已到尾页，不能再加载
    private boolean reachedEnd = false;
    // 仅有本组织的成员（不递归包含子组织）
    private boolean onlyMemberMode = false;

    /**
     * Host activity, cast in onAttach. Attaching to any other activity type throws
     * ClassCastException. Adapters read its selectMode and addFriendMode flags on every bind.
     */
    private NewOrganizationActivity activity;

    /**
     * After onAttach this refers to the list returned by the activity's getSelectedUsers, so the
     * toggles in AddMemberClickListener change that list.
     */
    private ArrayList<ContactsInfoVO> selectedMembers = new ArrayList<>();


    /**
     * Runs before onCreate and onCreateView, so activity, selectedMembers and callback are set
     * before any view is built or any row is bound.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = (NewOrganizationActivity) activity;
        selectedMembers = this.activity.getSelectedUsers();
        if (activity instanceof FragmentCallback) {
            this.callback = (FragmentCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onAttach has already run.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Without arguments, deptId stays null and onlyMemberMode stays false, so loadData takes
        // the organization path.
        if (getArguments() != null) {
            deptId = getArguments().getString("deptId");
            onlyMemberMode = getArguments().getBoolean("onlyMemberMode");
        }
        // Built once per fragment and reused for every avatar request from both adapters.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initViews must run first: setupSideBar uses sideBar and contactAdapter, and the loadData
        // callbacks write into the adapters and layouts it creates.
        final View view = inflater.inflate(R.layout.fragment_organization, container, false);
        initViews(view);
        setupSideBar();
        loadData(deptId, true);
        return view;
    }


    /**
     * Used for the first screen and by deptClickListener: onlyMemberMode true skips the
     * organization request and loads members directly.
     */
    public static OrganizationFragment newInstance(String deptId, boolean onlyMemberMode) {
        OrganizationFragment fragment = new OrganizationFragment();
        Bundle args = new Bundle();
        args.putString("deptId", deptId);
        args.putBoolean("onlyMemberMode", onlyMemberMode);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        ptrLayout = (PtrFrameLayout) view.findViewById(R.id.fragment_org_ptr);
        listView = (PinnedHeaderListView) view.findViewById(R.id.fragment_org_list);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing listView as parent with attachToRoot false gives the header the list's layout
        // params without adding it twice.
        listHeader = inflater.inflate(R.layout.fragment_organization_listview_header, listView, false);
        // The header is added before setAdapter, which ListView requires on Android versions
        // before KitKat.
        listView.addHeaderView(listHeader);

        sideBar = (SideBar) view.findViewById(R.id.fragment_org_sidebar);

        // setup member list view
        contactAdapter = new ContactSectionAdapter();
        listView.setAdapter(contactAdapter);

        // get header views
        leaderLayout = listHeader.findViewById(R.id.fragment_org_leader_layout);
        childDeptLayout = listHeader.findViewById(R.id.fragment_org_child_dept_layout);

        // setup child dept list view
        childDeptListView = (NoScrollListView) listHeader.findViewById(R.id.fragment_org_child_dept_listview);
        childDeptAdapter = new OrganizationAdapter(activity);
        childDeptListView.setAdapter(childDeptAdapter);

        // setup leader list view
        leaderListView = (NoScrollListView) listHeader.findViewById(R.id.fragment_org_leader_listview);
        leaderAdapter = new LeaderAdapter(activity);
        leaderListView.setAdapter(leaderAdapter);

        // setup refresh
        headerView = new PtrHeaderView(activity);
        // A resistance of 1.7 means the header moves less than the finger. With the ratio at 1.2,
        // the pull must go past 1.2 times the header height before a refresh starts.
        ptrLayout.setResistance(1.7f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrLayout.setDurationToClose(200);
        ptrLayout.setDurationToCloseHeader(500);
        ptrLayout.setPullToRefresh(false);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setHeaderView(headerView);
        ptrLayout.addPtrUIHandler(headerView);
        // Load-more is left empty, so only pull-down refresh does anything; it reloads the current
        // department without the loading dialog.
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(deptId, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list rather than the passed content view, so refresh starts only when
                // the list itself is scrolled to the top.
                return super.checkCanDoRefresh(frame, listView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoLoadMore(frame, listView, header);
            }
        });
    }

    /**
     * Re-binds member and leader rows so their add icons match the current selectedMembers; the
     * child-department list is not redrawn.
     */
    public void refreshAdapters() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        if (leaderAdapter != null) {
            leaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When a friend request is accepted, reloads the department with the loading dialog so the
     * add-friend buttons pick up the new relation.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        loadData(deptId, true);
    }

    // 已有成员的ID，这些成员在列表中不可选择
    public ArrayList<String> getAddedUserIds() {
        return activity.getExcludeUserIds();
    }

    private void setupSideBar() {
        // setup sidebar
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Example: sections ["A","B","D"] with 2, 3 and 1 members, touching "D". The first
                // loop finds position 2. The second loop adds (2+1) for A and (3+1) for B, giving
                // 7. Adding the header gives 8, which is D's header.
                if (contactAdapter != null) {
                    int position = 0;
                    boolean exist = false;
                    // The loop does not break, so the last matching title wins. A letter with no
                    // section leaves exist false, and the list does not move.
                    for (int i = 0; i < contactAdapter.sectionTitles.length; i++) {
                        // 是否有和关键字一样的索引项
                        if (s.equals(contactAdapter.sectionTitles[i])) {
                            position = i;
                            exist = true;
                        }
                    }
                    // 根据关键字搜索到开头的一项
                    int index = 0;
                    for (int i = 0; i < position; i++) {
                        // 获取这个索引项下方有多少项数据，加上父节点
                        int length = contactAdapter.getCountForSection(i) + 1;
                        index += length;
                    }
                    // 需要加上列表的HeaderView
                    index += 1;
                    // 把指定索引的节点，显示在屏幕上
                    if (exist) {
                        listView.setSelection(index);
                    }
                }
            }

            @Override
            public void onTouchingTop() {
                // Position 0 is listHeader, so this jumps to the leaders and child departments.
                listView.setSelection(0);
            }
        });
    }

    /**
     * A null list is ignored. An empty list clears the adapter but does not change
     * childDeptLayout's visibility.
     */
    private void showChildDepts(List<OrganizationVO> childDepts) {
        if (childDepts == null) {
            return;
        }
        if (childDepts.size() > 0) {
            childDeptLayout.setVisibility(View.VISIBLE);
        }
        childDeptAdapter.setOrganizations(childDepts);
    }

    /**
     * Always asks for page 1; loadData passes 200 as the page size, so each request returns at
     * most one page.
     */
    private void loadOrganization(String deptId, int pageSize, final boolean showLoading) {
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        params.put("page", 1);
        params.put("size", pageSize);
        RequestHelper.getHandle(ImUrls.getOrganizationsUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int status, JSONObject response) {
                // A missing code becomes -1 and is treated as a failure; the server's msg is shown
                // as the toast.
                int responseCode = JsonUtils.getInt(response, "code", -1);
                String errorMsg = JsonUtils.getString(response, "msg");
                if (responseCode != 0) {
                    // request failed
                    ToastUtils.showToastOnUiThread(activity, errorMsg);
                    return;
                }

                // A missing result or organizations object, or a body that will not parse, ends
                // the callback silently without a toast.
                JSONObject result = JsonUtils.getJSONObject(response, "result");
                if (result == null) {
                    return;
                }

                JSONObject orgJson = JsonUtils.getJSONObject(result, "organizations");
                if (orgJson == null) {
                    return;
                }

                OrganizationVO organization = JsonUtils.fromJson(orgJson.toString(), OrganizationVO.class);
                if (organization == null) {
                    return;
                }

                if (callback != null) {
                    callback.setTitle(organization.getName());
                }
                // A department with members loads them, always with the loading dialog, even
                // during a pull refresh. A department with neither members nor child departments
                // gets the no-members toast. It uses the field deptId, which equals the argument
                // when called through loadData.
                if (organization.memberCount > 0) {
                    loadDeptMembers(OrganizationFragment.this.deptId, true);
                } else {
                    // 既没有成员也没有子组织时提示
                    if (organization.childDeptsCount <= 0) {
                        ToastUtils.showToastRes(activity, R.string.msg_dept_no_members);
                    }
                }
                // Child departments are shown whether or not members are also loaded, so both
                // header lists can fill from one refresh.
                if (organization.childDepts != null && organization.childDepts.size() >= 0) {
                    showChildDepts(organization.childDepts);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                // Null-checked because the response can arrive after the fragment has detached.
                if (activity != null) {
                    ToastUtils.showToastRes(activity, R.string.request_error);
                }
            }

            // Mirrors onStart: a dialog opened there is closed here; otherwise this was a pull
            // refresh, so the header is released.
            @Override
            public void onFinish() {
                if (showLoading) {
                    hideLoading();
                } else {
                    ptrLayout.refreshComplete();
                }
                super.onFinish();
            }
        });
    }

    /**
     * Chooses the request by mode. Example: the top-level fragment with onlyMemberMode false sends
     * loadOrganization(deptId, 200, true); a leaf opened by deptClickListener goes straight to
     * loadDeptMembers.
     */
    public void loadData(String deptId, boolean showLoading) {
        if (!onlyMemberMode) {
            loadOrganization(deptId, 200, showLoading);
        } else {
            loadDeptMembers(deptId, showLoading);
        }
    }

    /**
     * 获取部门成员（含领导）
     */
    private void loadDeptMembers(String deptId, final boolean showLoading) {
        String url = ImUrls.getEmployeeLeaderListUrl();
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int status, JSONObject response) {
                // The code is compared as a string here, unlike loadOrganization, and a second
                // check is made on the parsed VO's own code field.
                String responseCode = JsonUtils.getString(response, "code");
                if (TextUtils.equals("0", responseCode)) {
                    // request successed
                    pageIndex++;
                    DeptMembersVO member = JsonUtils.fromJson(response.toString(), DeptMembersVO.class);
                    // Releases the refresh header as soon as a success is parsed; onFinish may
                    // release it again after a delay, and the second call finds it already
                    // complete.
                    ptrLayout.refreshComplete();
                    if (member == null) {
                        return;
                    }
                    if (TextUtils.equals("0", member.code)) {
                        leaderLayout.setVisibility(View.VISIBLE);
                        leaderAdapter.setLeaders(member.leaders);
                        contactAdapter.setMembers(member.members);
                        // Marks the last page when fewer members came back than SnapUtils' default
                        // limit. For example, 12 members against a limit of 20 sets reachedEnd.
                        if (member.members.size() < SnapUtils.getDefaultLimit()) {
                            reachedEnd = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                ToastUtils.showToastRes(activity, R.string.request_error);
            }

            // The Handler is created on the thread running onFinish, so that thread needs a
            // Looper. The 200 ms delay keeps the header visible briefly after a refresh.
            @Override
            public void onFinish() {
                if (showLoading) {
                    hideLoading();
                } else {
                    // PTR delay done
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrLayout.refreshComplete();
                        }
                    }, 200);
                }
                super.onFinish();
            }
        });
    }

    /**
     * Lazy creation lets every bound row share one listener.
     */
    AddMemberClickListener getAddMemberListener() {
        if (addMemberListener == null) {
            addMemberListener = new AddMemberClickListener();
        }
        return addMemberListener;
    }

    NoPermissionClickListener getNoPermissionListener() {
        if (noPermissionListener == null) {
            noPermissionListener = new NoPermissionClickListener();
        }
        return noPermissionListener;
    }

    /**
     * Bound both to the add icon and to the whole row. The member comes from the tag R.id.tag_msg
     * that binding set on the clicked view, and the icon is either that view or looked up inside
     * the row.
     */
    private class AddMemberClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ContactsInfoVO member = (ContactsInfoVO) v.getTag(R.id.tag_msg);
            ImageView addIcon;
            if (v.getId() == R.id.iv_addmem) {
                addIcon = (ImageView) v;
            } else {
                addIcon = (ImageView) v.findViewById(R.id.iv_addmem);
            }
            // In single-select mode the member is handed to SelectMembersHelper, and
            // selectedMembers and the icon are left unchanged.
            if (SelectMembersHelper.isSingleSelect(activity.getIntent())) {
                SelectMembersHelper.notifySelectedSingle(member);
            } else {
                // ArrayList.contains and remove use ContactsInfoVO.equals, so toggling matches the
                // object built when the row was bound only as far as equals allows. A second click
                // on the same person removes them.
                if (selectedMembers.contains(member)) {
                    selectedMembers.remove(member);
                } else {
                    selectedMembers.add(member);
                }
                // Only the clicked icon is redrawn. Other rows showing the same person, for
                // example in both the leader grid and the member list, update when they are next
                // bound or when refreshAdapters runs.
                if (addIcon != null) {
                    if (selectedMembers.contains(member)) {
                        addIcon.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        addIcon.setBackgroundResource(R.drawable.addmem_dark);
                    }
                }
                if (callback != null) {
                    callback.onSelectedMembersChanged();
                }
            }
        }
    }

    /**
     * Attached in multi-select mode to rows whose user fails MessageUtils.isAcceptable, so a tap
     * only explains why the user cannot be picked.
     */
    private class NoPermissionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ToastUtils.showToastOnUiThread(activity, OrganizationFragment.this.getString(R.string.target_have_no_im_permission_tip));
        }
    }

    /**
     * Groups members by sort letter into pinned sections. getCountForSection and getItemView
     * filter the whole member list on each call, so each of them costs time in proportion to the
     * member count.
     */
    class ContactSectionAdapter extends ExpandableBaseAdapter {

        /**
         * Empty until the first setMembers, so the adapter reports zero sections before data
         * arrives.
         */
        private String[] sectionTitles = new String[0];
        private List<ContactsInfoVO> members = new ArrayList<>();

        public ContactSectionAdapter() {
        }

        /**
         * Order matters: the sort must happen before getSortLetterIndex builds the section
         * letters, and both must happen before notifyDataSetChanged. A null list results in no
         * sections.
         */
        public void setMembers(List<PersonalInfoVO> members) {
            this.members.clear();
            addMembers(members);
            Collections.sort(this.members, new ContactsComparator());
            sectionTitles = ContactHelper.getSortLetterIndex(this.members);
            notifyDataSetChanged();
        }

        private void addMembers(List<PersonalInfoVO> members) {
            if (members != null) {
                for (PersonalInfoVO member : members) {
                    ContactsInfoVO contactsInfo = ContactHelper.toContactsInfo(member);
                    this.members.add(contactsInfo);
                }
            }
        }

        /**
         * Returns the child index, not the contact; rows look up their contact through
         * filterBySortLetter instead.
         */
        @Override
        public Object getItem(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.length;
        }

        @Override
        public int getCountForSection(int groupPosition) {
            // Guards the array access while no data has loaded yet.
            if (sectionTitles.length > 0) {
                return ContactHelper.filterBySortLetter(members, sectionTitles[groupPosition]).size();
            }
            return 0;
        }


        @Override
        public View getItemView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: views are looked up only when a row is first inflated,
            // and recycled rows reuse the stored references.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.add_layout_item, null);
                ContactViewHolder holder = new ContactViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.contact_icon);
                holder.noPermissionImg = (ImageView) convertView.findViewById(R.id.im_no_permission_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                holder.addButton = (ImageView) convertView.findViewById(R.id.iv_addmem);
                holder.addFriendBtn = (Button) convertView.findViewById(R.id.btn_add_friend);
                holder.isFriendBtn = (Button) convertView.findViewById(R.id.btn_is_friend);
                convertView.setTag(holder);
            }
            ContactViewHolder holder = (ContactViewHolder) convertView.getTag();

            // childPosition is an index into the filtered list for that section, so it must be
            // below getCountForSection for the same group.
            final ContactsInfoVO user = ContactHelper.filterBySortLetter(members, sectionTitles[groupPosition]).get(childPosition);
            holder.nameText.setText(user.getUserName());

            final String imageUrl = ImUrls.getMiddleAvatarUrl(user.getUserId());
            final ImageView avatarImage = holder.avatar;
            // get avatar
            holder.avatar.setTag(R.id.tag_msg, imageUrl);
            ImageLoader.getInstance().loadImage(imageUrl, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(avatarImage.getTag(R.id.tag_msg))) {
                        avatarImage.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (imageUri.equals(avatarImage.getTag(R.id.tag_msg))) {
                        avatarImage.setImageBitmap(bitmap);
                    }
                }
            });

            holder.contactInfo = user;

            // In select mode a row shows one of three add-icon states: grey and inert for users
            // already added, green for selected, dark for not selected.
            if (activity.selectMode) {   //选择模式
                if (!MessageUtils.isAcceptable(user.getImPermit())) {
                    holder.noPermissionImg.setVisibility(View.VISIBLE);
                } else {
                    holder.noPermissionImg.setVisibility(View.GONE);
                }
                // Listeners and tags are cleared because a recycled view can still carry the
                // previous user's handler and data.
                if (getAddedUserIds().contains(user.getUserId())) {
                    holder.addButton.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    holder.addButton.setTag(R.id.tag_msg, null);
                    convertView.setTag(R.id.tag_msg, null);
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    if (selectedMembers.contains(user)) {
                        holder.addButton.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        holder.addButton.setBackgroundResource(R.drawable.addmem_dark);
                    }

                    holder.addButton.setTag(R.id.tag_msg, user);
                    convertView.setTag(R.id.tag_msg, user);
                    // Users without IM permission can still be picked in single-select mode; in
                    // multi-select mode they get the no-permission toast.
                    if (MessageUtils.isAcceptable(user.getImPermit()) || SelectMembersHelper.isSingleSelect(activity.getIntent())) {
                        holder.addButton.setOnClickListener(getAddMemberListener());
                        convertView.setOnClickListener(getAddMemberListener());
                    } else {
                        holder.addButton.setOnClickListener(getNoPermissionListener());
                        convertView.setOnClickListener(getNoPermissionListener());
                    }
                }

            } else {//非选择模式
                // In add-friend mode the current user gets neither button, an outside relation
                // gets the already-friend button, and everyone else gets the add-friend button.
                // INVISIBLE keeps the button's space so names line up.
                if (activity.addFriendMode) {
                    holder.addButton.setVisibility(View.GONE);
                    holder.noPermissionImg.setVisibility(View.GONE);
                    if (user.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                        holder.addFriendBtn.setVisibility(View.INVISIBLE);
                        holder.isFriendBtn.setVisibility(View.INVISIBLE);
                    } else if (ContactHelper.isOutsideRelation(user.getRelation())) {
                        holder.addFriendBtn.setVisibility(View.INVISIBLE);
                        holder.isFriendBtn.setVisibility(View.VISIBLE);
                    } else {
                        holder.addFriendBtn.setVisibility(View.VISIBLE);
                        holder.isFriendBtn.setVisibility(View.INVISIBLE);
                    }

                    // The click handler reads the user back from the view's tag, so a recycled row
                    // acts for the user bound last.
                    holder.addFriendBtn.setTag(R.id.tag_msg, user);
                    holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ContactsInfoVO contactsInfoVO = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                            // If ContactHelper.isFriendSwitchEnabled returns true, the
                            // verification screen opens. Otherwise a request is sent at once with
                            // a message formatted from the current user's name, and a chat with a
                            // draft opens on success.
                            if (ContactHelper.isFriendSwitchEnabled(contactsInfoVO)) {
                                // 添加朋友需要验证，跳转到添加页面
                                ContactHelper.openFriendVerify(activity, contactsInfoVO.getUserId());
                            } else {
                                String verifyMessage = StringResources.getFormattedString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());
                                final String userId = contactsInfoVO.getUserId();
                                final String userName = contactsInfoVO.getUserName();
                                ContactHelper.addFriendRequest(userId, verifyMessage, new ContactService.FriendRequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The current user's own IM permission is checked before
                                        // the target's, so when both lack it only the first tip
                                        // appears.
                                        if (!UserProfileManager.getInstance().isImPermitted()) {
                                            ToastUtils.showToastRes(activity, R.string.friend_have_no_im_permission_tip2);
                                        } else if (!MessageUtils.isAcceptable(contactsInfoVO.getImPermit())) {
                                            ToastUtils.showToastRes(activity, R.string.friend_have_no_im_permission_tip);
                                        } else {
                                            ContactHelper.ChatTarget chatTarget = new ContactHelper.ChatTarget();
                                            chatTarget.setAvatarUrl(ImUrls.getSmallAvatarUrl(userId));
                                            chatTarget.setUserId(userId);
                                            chatTarget.setName(userName);
                                            ContactHelper.openUserChatWithDraft(activity, chatTarget);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtils.showToastOnUiThread(activity, msg);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    holder.addButton.setVisibility(View.GONE);
                    holder.noPermissionImg.setVisibility(View.GONE);
                }
                // In all non-select cases a row tap opens contact details through
                // itemClickListener.
                convertView.setTag(R.id.tag_msg, user);
                convertView.setOnClickListener(itemClickListener);
            }
            return convertView;
        }

        @Override
        public long getItemId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * convertView is ignored, so every section header is inflated fresh. Sections with no
         * members get the empty head layout.
         */
        @Override
        public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
            View groupView;
            if (getCountForSection(groupPosition) > 0) {
                groupView = LayoutInflater.from(activity).inflate(R.layout.groups_list_head, parent, false);
                TextView title = (TextView) groupView.findViewById(R.id.group_head_name);
                title.setText(sectionTitles[groupPosition]);
            } else {
                groupView = LayoutInflater.from(activity).inflate(R.layout.groups_list_null_head, parent, false);
            }
            return groupView;
        }

        class ContactViewHolder {
            ImageView avatar;
            ImageView noPermissionImg;
            TextView nameText;
            ImageView addButton;
            Button addFriendBtn;
            Button isFriendBtn;
            ContactsInfoVO contactInfo;
        }
    }

    /**
     * Each row is one leader group: a title plus a grid of that group's members.
     */
    class LeaderAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<DeptMembersVO.LeaderVO> leaders;

        public LeaderAdapter(Context context) {
            leaders = new ArrayList<>();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the current groups with the given ones and redraws.
         */
        public void setLeaders(List<DeptMembersVO.LeaderVO> leaders) {
            this.leaders.clear();
            this.leaders.addAll(leaders);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return leaders == null ? 0 : leaders.size();
        }

        @Override
        public Object getItem(int position) {
            return leaders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LeaderViewHolder holder;
            if (convertView == null) {
                holder = new LeaderViewHolder();
                view = inflater.inflate(R.layout.item_leader_layout, parent, false);
                holder.title = (TextView) view.findViewById(R.id.group_head_name);
                holder.gridView = (UnScrollGridView) view.findViewById(R.id.item_leaders_member_gridview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (LeaderViewHolder) view.getTag();
            }
            DeptMembersVO.LeaderVO leader = leaders.get(position);
            List<PersonalInfoVO> leaderMembers = leader.user;
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(leader.name);
            // A new grid adapter is made on every bind, so a recycled row never shows the members
            // of the group bound before it.
            MemberGridAdapter memberAdapter = new MemberGridAdapter(context);
            holder.gridView.setAdapter(memberAdapter);
            memberAdapter.setMembers(leaderMembers);
            return view;
        }

        class LeaderViewHolder {
            TextView title;
            UnScrollGridView gridView;
        }
    }

    /**
     * Fills a leader group's grid. Each member is converted to ContactsInfoVO on every bind, and
     * that object is what selection, tags and click handlers use.
     */
    class MemberGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<PersonalInfoVO> members;

        public MemberGridAdapter(Context context) {
            members = new ArrayList<>();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setMembers(List<PersonalInfoVO> members) {
            this.members.clear();
            this.members.addAll(members);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final MemberViewHolder holder;
            if (convertView == null) {
                holder = new MemberViewHolder();
                view = inflater.inflate(R.layout.item_leader_member_layout, parent, false);
                holder.avatar = (CircleImageView) view.findViewById(R.id.item_leader_member_img);
                holder.nameText = (TextView) view.findViewById(R.id.item_leader_member_name);
                holder.posText = (TextView) view.findViewById(R.id.item_leader_member_pos);
                holder.addButton = (ImageView) view.findViewById(R.id.iv_addmem);
                holder.noPermissionImg = (ImageView) view.findViewById(R.id.im_no_permission_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MemberViewHolder) view.getTag();
            }

            PersonalInfoVO item = this.members.get(position);
            // A fresh ContactsInfoVO per bind means selectedMembers matches this member only
            // through equals.
            ContactsInfoVO contact = ContactHelper.toContactsInfo(item);
            final String userId = contact.getUserId();
            final String imageUrl = ImUrls.getSmallAvatarUrl(userId);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(contact.getUserName());
            holder.posText.setText(contact.getPos());
            if (!MessageUtils.isAcceptable(contact.getImPermit())) {
                holder.noPermissionImg.setVisibility(View.VISIBLE);
            } else {
                holder.noPermissionImg.setVisibility(View.GONE);
            }
            final ImageView avatarImage = holder.avatar;
            // get avatar
            holder.avatar.setTag(R.id.tag_msg, imageUrl);
            ImageLoader.getInstance().loadImage(imageUrl, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(avatarImage.getTag(R.id.tag_msg))) {
                        avatarImage.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (imageUri.equals(avatarImage.getTag(R.id.tag_msg))) {
                        avatarImage.setImageBitmap(loadedImage);
                    }
                }
            });

            if (activity.selectMode) {
                if (!MessageUtils.isAcceptable(contact.getImPermit())) {
                    holder.noPermissionImg.setVisibility(View.VISIBLE);
                } else {
                    holder.noPermissionImg.setVisibility(View.GONE);
                }
                holder.addButton.setVisibility(View.VISIBLE);
                // Already-added users lose their listeners and tags, just as in
                // ContactSectionAdapter, so the grey icon cannot be toggled.
                if (getAddedUserIds().contains(contact.getUserId())) {
                    holder.addButton.setOnClickListener(null);
                    view.setOnClickListener(null);
                    holder.addButton.setTag(R.id.tag_msg, null);
                    view.setTag(R.id.tag_msg, null);
                    holder.addButton.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    if (selectedMembers.contains(contact)) {
                        holder.addButton.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        holder.addButton.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    holder.addButton.setTag(R.id.tag_msg, contact);
                    view.setTag(R.id.tag_msg, contact);
                    // Same rule as member rows: with permission, or in single-select mode, a tap
                    // toggles; otherwise it shows the no-permission toast.
                    if (MessageUtils.isAcceptable(contact.getImPermit()) || SelectMembersHelper.isSingleSelect(activity.getIntent())) {
                        holder.addButton.setOnClickListener(getAddMemberListener());
                        view.setOnClickListener(getAddMemberListener());
                    } else {
                        holder.addButton.setOnClickListener(getNoPermissionListener());
                        view.setOnClickListener(getNoPermissionListener());
                    }
                }
            } else {
                // The tag lets itemClickListener find this member when the cell is tapped.
                view.setTag(R.id.tag_msg, contact);
                holder.addButton.setVisibility(View.GONE);
                holder.noPermissionImg.setVisibility(View.GONE);
                view.setOnClickListener(itemClickListener);
            }
            return view;
        }

        class MemberViewHolder {
            CircleImageView avatar;
            TextView nameText;
            TextView posText;
            ImageView addButton;
            ImageView noPermissionImg;
        }
    }

    /**
     * Lists child departments as form rows. Each row's tag holds its OrganizationVO, which
     * deptClickListener reads back on click.
     */
    class OrganizationAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        List<OrganizationVO> organizations;

        public OrganizationAdapter(Context context) {
            organizations = new ArrayList<OrganizationVO>();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        private void setOrganizations(List<OrganizationVO> organizations) {
            this.organizations.clear();
            this.organizations.addAll(organizations);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return organizations.size();
        }

        @Override
        public Object getItem(int position) {
            return organizations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final OrganizationAdapter.OrganizationViewHolder holder;
            // The item is fetched before the view is inflated or reused; each row then gets its
            // name, tag and arrow icon from it.
            final OrganizationVO item = this.organizations.get(position);
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_organization, parent, false);
                holder = new OrganizationAdapter.OrganizationViewHolder();
                holder.row1 = (SnapFormRow) view.findViewById(R.id.formrow1);
                // The click listener is set only when the row is inflated, because it reads the
                // department from the tag on each click.
                holder.row1.setOnClickListener(deptClickListener);
                holder.row2 = (SnapFormRow) view.findViewById(R.id.formrow2);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (OrganizationAdapter.OrganizationViewHolder) view.getTag();
            }
            // row2 is always hidden, so each department shows as a single row.
            holder.row2.setVisibility(View.GONE);
            holder.row1.setVisibility(View.VISIBLE);
            holder.row1.setRightImage(null);
            holder.row1.setText(item.getName());
            holder.row1.setTag(item);
            // The arrow appears only when tapping the row can open something: the department has
            // child departments or members.
            if (item.getChildDeptsCount() > 0 || item.memberCount > 0) {
                holder.row1.setRightImage(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                        R.drawable.arrow_big, null));
            } else {
                holder.row1.setRightImage(null);
            }
            return view;
        }

        /**
         * Child departments take priority. For example, a department with 0 child departments and
         * 5 members opens with onlyMemberMode true and skips the organization request, and one
         * with neither gets only the no-members toast.
         */
        final View.OnClickListener deptClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizationVO item = (OrganizationVO) v.getTag();
                if (item != null) {
                    if (item.getChildDeptsCount() > 0) {
                        String deptId = item.getDeptId();
                        String title = item.getName();
                        if (callback != null) {
                            callback.setTitle(title);
                        }
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setBreadCrumbTitle((CharSequence) title);
                        // replace plus addToBackStack means Back pops the new fragment and brings
                        // this one back, and the breadcrumb title records the department name.
                        fragmentTransaction.replace(R.id.organization_container, newInstance(deptId, false));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else if (item.getMemberCount() > 0) {
                        String deptId = item.getDeptId();
                        String title = item.getName();
                        if (callback != null) {
                            callback.setTitle(title);
                        }
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setBreadCrumbTitle((CharSequence) title);
                        fragmentTransaction.replace(R.id.organization_container, newInstance(deptId, true));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        ToastUtils.showToastRes(activity, R.string.msg_dept_no_members);
                    }
                }
            }
        };

        class OrganizationViewHolder {
            SnapFormRow row1;
            SnapFormRow row2;
        }
    }

    /**
     * Opens contact details for the member in the view's tag. A null tag is ignored. An outside
     * relation opens the details with fromContact set to true.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactsInfoVO item = (ContactsInfoVO) v.getTag(R.id.tag_msg);
            if (item != null) {
                ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
                params.setUserId(item.getUserId());
                if (ContactHelper.isOutsideRelation(item.getRelation())) {
                    params.setFromContact(true);
                } else {
                    params.setFromContact(false);
                }
                ContactHelper.openContactDetail(activity, params);
            }
        }
    };

    /**
     * Implemented by the host activity. setTitle is called after an organization loads and when a
     * child department is opened; onSelectedMembersChanged is called after each multi-select
     * toggle.
     */
    public interface FragmentCallback {
        public void setTitle(String title);

        public void onSelectedMembersChanged();
    }

}
