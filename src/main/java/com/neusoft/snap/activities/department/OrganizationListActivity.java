/*
 * Lets a user browse an organization's departments one level at a time and, depending on how it
 * was opened, either view contacts, pick members or send friend requests. The department id comes
 * from the intent and is used to request the first page of child departments. The reply either
 * fills a paged department list or, when the department has members but no children, switches to
 * an alphabetically sectioned list of all its members with a letter side bar. In select mode every
 * list and child screen shares one selectedUsers list, which is shown in a bottom bar, passed down
 * in intents and handed back through activity results. When a selection tag is set, a group-change
 * subscription posts change notices to a Handler that shows a dialog.
 */
package com.neusoft.snap.activities.department;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.contact.ContactService;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrHeaderView;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up order matters: onCreate reads the mode flags, prepares the bottom bar and image
 * options, creates the handler before subscribing, and only then builds the department views,
 * whose auto refresh issues the first child-department request. onDestroy undoes the push and the
 * subscription under the same conditions that set them up.
 */
public class OrganizationListActivity extends NmafFragmentActivity {

    /**
     * Display settings for avatars in the sectioned member list; built in onCreate, before any
     * adapter exists, since adapters are only created after views are initialised.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Set only from the selection tag, and left empty otherwise; it suffixes the group-change
     * topic and decides in onDestroy whether to unsubscribe. The department actually loaded comes
     * from getDeptId(), not from this field.
     */
    private String deptId = "";
    /**
     * Becomes true when the loaded department has members but no child departments, which swaps
     * the department list for the sectioned member list; the bottom bar and the friend events
     * check it before touching that list.
     */
    private boolean hasMembersOnly = false;
    /**
     * Sort letters of the current members, one per section; recomputed by
     * SectionAdapter.setMembers and read by both the adapter and the side bar. Empty until the
     * first member load, so the section count starts at zero.
     */
    private String[] sectionTitles = new String[0];
    /**
     * holds the ui for displaying all the members of the current dept
     */
    MemberListHolder memberHolder = new MemberListHolder();
    /**
     * User ids passed in by the caller as already selected
     */
    private List<String> preselectedUserIds = null;
    /**
     * The topic is the group-change topic with deptId appended, so only notices for that id reach
     * this listener. Dissolution and member changes become a handler message carrying the tip
     * text; other types produce nothing.
     */
    private ImMessageListener groupChangeListener = new ImMessageListener() {
        @Override
        public String getTopic() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + deptId;
        }

        @Override
        public void onMessage(GroupListResponse notify) {
            String myId = UserProfileManager.getInstance().getCurrentUser().getUserId();
            // The topic is checked again, so a notice for a different id is ignored even if
            // delivered here.
            if (notify.getTopic().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + deptId)) {
                String type = notify.getData().getType();
                String newValue = notify.getData().getValue();
                // A dissolved group posts its tip and stops, so the member-change branch below is
                // not reached.
                if (type.equals("dissolved")) {
                    String changeTip = getString(R.string.title_group_dissolved);
                    // The message goes through the handler so the dialog is shown from the
                    // handler's thread rather than inside the IM callback; its what code is the
                    // one MainHandler tests for.
                    Message msg = handler.obtainMessage(SelectMembersHelper.selectRequestCode, changeTip);
                    handler.sendMessage(msg);
                    return;
                }
                // For member changes the tip depends on the value: blank gives the generic
                // member-changed tip, the current user's id gives the removed tip, and any other
                // id gives the generic tip again.
                if (type.equals("user")) {
                    String changeTip = "";
                    if (CommonUtils.isBlank(newValue)) {
                        changeTip = getString(R.string.title_group_member_changed);
                    } else if (ContactHelper.isCurrentUser(newValue)) {
                        //If removed user is current user,we show group-removed message.otherwise show group-member-changed message.
                        changeTip = getString(R.string.title_group_removed);
                    } else {
                        changeTip = getString(R.string.title_group_member_changed);
                    }
                    Message msg = handler.obtainMessage(SelectMembersHelper.selectRequestCode, changeTip);
                    handler.sendMessage(msg);
                    return;
                }
                // A name change returns in both branches without posting anything, so the screen
                // does not react to renames.
                if (type.equals("name")) {
                    if (newValue.isEmpty()) {
                        return;
                    } else {
                        return;
                    }
                }
            }
        }

        @Override
        public void onMessage(String topic) {

        }
    };

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; once
     * the reference is cleared, messages are dropped. Only messages whose what equals
     * selectRequestCode are handled, and their obj must be the tip String.
     */
    class MainHandler extends Handler {
        WeakReference<OrganizationListActivity> activityRef = null;

        MainHandler(OrganizationListActivity activity) {
            this.activityRef = new WeakReference<OrganizationListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null here means the activity has been collected; the message is then dropped
            // without showing anything.
            OrganizationListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == SelectMembersHelper.selectRequestCode) {
                String message = (String) msg.obj;
                showGroupChangeInfoDialog(message);
            }
        }
    }

    /**
     * Created in onCreate on the main thread, before the subscription, so a notice arriving right
     * after subscribing already has a handler to post to.
     */
    private MainHandler handler;

    private ImProvider imManager;
    /**
     * holds the ui of the dept list
     */
    DeptListController deptHolder = new DeptListController();
    /**
     * holds the ui of the paged member list
     */
    MemberListController memberController = new MemberListController();

    /**
     * The selection shared by both member adapters, the bottom bar and child screens.
     * initSelectedUsers and onActivityResult replace the whole list, so code must read this field
     * when it runs rather than keep an older reference.
     */
    private ArrayList<ContactsInfoVO> selectedUsers = new ArrayList<ContactsInfoVO>();
    /**
     * Loaded lazily from the intent by getExcludedUserIds; members whose ids are in it are drawn
     * as not selectable.
     */
    private ArrayList<String> excludedUserIds = null;

    /**
     * Both flags come from the intent in onCreate. Every branch that tests them checks
     * isSelectMode first, so select mode wins if both are set.
     */
    boolean isSelectMode = false;
    boolean addFriendMode = false;
    SelectMembersBottomView bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organization_list);

        isSelectMode = SelectMembersHelper.isSelectMode(getIntent());
        addFriendMode = SelectMembersHelper.isAddFriendMode(getIntent());
        if (isSelectMode) {
            // Registers this screen with the selection helper; onDestroy pops it under the same
            // isSelectMode condition.
            SelectMembersHelper.pushActivity(this);
            bottomView = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);
            // Must run after bottomView is found, because it pushes the starting selection into
            // the bottom bar.
            initSelectedUsers();
            bottomView.setSaveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a selection replaced by a child screen's
                    // result is the one checked and saved.
                    ArrayList<ContactsInfoVO> selected = selectedUsers;
                    SelectMembersHelper.checkSelectCount(getActivity(), (ArrayList) selected,
                            bottomView);
                }
            });
            bottomView.setOnItemClickListener(new StretchedListView.ItemClickListener() {
                @Override
                public void onItemClick(StretchedListView parent, View view, int position, long id) {
                    // The position indexes selectedUsers because that same list was given to the
                    // bottom bar. Only the sectioned list is refreshed afterwards, so its add
                    // icons lose the green state for the removed member.
                    selectedUsers.remove(selectedUsers.get(position));
                    if (hasMembersOnly) {
                        memberHolder.adapter.notifyDataSetChanged();
                    }
                    bottomView.setSelectedMembers(selectedUsers);
                }
            });
        }
        // Placeholders cover stubs, loading and empty URIs. Caching is on for memory and disk,
        // decoding is downsampled by powers of two, and RGB_565 stores two bytes per pixel instead
        // of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent)
                .showImageOnLoading(R.drawable.icon_default_person_small).showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.handler = new MainHandler(this);
        //IM
        this.imManager = ImProvider.getInstance();

        // Subscribes only when a selection tag exists; deptId is then non-blank, which is the same
        // test onDestroy uses to unsubscribe.
        if (CommonUtils.isNotBlank(SelectMembersHelper.getSelectionTag())) {
            this.deptId = SelectMembersHelper.getSelectionTag();
            this.imManager.subscribe(groupChangeListener);
        }
        // Initialize the dept list view
        deptHolder.initDeptViews();
    }

    /**
     * Never returns null: the intent's id list is used if present, otherwise an empty list. The
     * member loaders read the field directly rather than calling this, so ids only take effect
     * after this getter has run, as initSelectedUsers does when no selected users were passed in.
     */
    public List<String> getPreselectedUserIds() {
        if (this.preselectedUserIds == null) {
            this.preselectedUserIds = getIntent().getStringArrayListExtra("mySelectUserIds");
        }
        if (this.preselectedUserIds == null) {
            this.preselectedUserIds = new ArrayList<String>();
        }
        return this.preselectedUserIds;
    }

    /**
     * A friend request was accepted.
     * In add-friend mode the paged member list is loaded again,
     * then the sender is marked as a friend in the member list.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        // In add-friend mode with a members-only department, the paged list is reloaded so the new
        // relation comes from the server.
        if (addFriendMode && hasMembersOnly) {
            memberController.initMemberList();
        }

        ReceivedMessageBodyBean dataBean = (ReceivedMessageBodyBean) event.getData("data");
        boolean isFind = false;
        Log.d("FriendMsgAccept", "----FriendMsgAccept----" + dataBean.getSender());
        // The sectioned adapter exists only after initMemberViews has run, so with no member list
        // yet there is nothing to mark.
        if (memberHolder.adapter == null) {
            return;
        }
        // Marks the first member whose id equals the sender with relation "2" and stops there; the
        // list is redrawn only when a member was found.
        for (ContactsInfoVO contactsInfoVO : memberHolder.adapter.members) {
            if (dataBean.getSender().equals(contactsInfoVO.getUserId())) {
                contactsInfoVO.setRelation("2");
                isFind = true;
                break;
            }
        }
        if (isFind) {
            memberHolder.adapter.notifyDataSetChanged();
        }
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    // A friend was removed
    public void eventOnFriendMsgDelete(UIEvent event) {
        // Only the paged list is reloaded; the sectioned list keeps the old relation until its
        // next load.
        if (addFriendMode && hasMembersOnly) {
            memberController.initMemberList();
        }
    }

    // Extra input parameters
    public String getDeptId() {
        // Read from the intent on every call, so refreshes always use the department the screen
        // was opened for; null when the extra is absent.
        return getIntent().getStringExtra("deptId");
    }

    public boolean isTitleChanged() {
        // Defaults to true: the title bar shows the loaded department's name unless the caller
        // passes false.
        return getIntent().getBooleanExtra("isTitleChanged", true);
    }

    /**
     * Loads all members of the department.
     */
    public void loadMembers(String deptId, final boolean showLoading) {
        // One request returns every member of the department. The JSON is parsed in an AsyncTask's
        // background step, and the list is updated in onPostExecute, which runs on the main
        // thread.
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);

        RequestHelper.getHandle(ImUrls.getAllEmployeesUrl(),
                params, new JsonResponseHandler() {

                    @Override
                    public void onStart() {
                        // Pull-to-refresh passes false, because the pull header already shows
                        // progress; the first load from initMemberViews passes true.
                        if (showLoading) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onSuccess(final int statusCode, final JSONObject data) {
                        AsyncTask<JSONObject, Void, List<ContactsInfoVO>> task =
                                new AsyncTask<JSONObject, Void, List<ContactsInfoVO>>() {
                                    @Override
                                    protected List<ContactsInfoVO> doInBackground(JSONObject... params) {
                                        // Runs on a background thread and touches only the JSON,
                                        // leaving views and shared lists to onPostExecute.
                                        return parseMembers(params);
                                    }

                                    @Override
                                    protected void onPostExecute(List<ContactsInfoVO> contactsInfoVOs) {
                                        updateMemberList(contactsInfoVOs);
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    // Builds contacts from the "members" array. userId, userName,
                                    // the department-info key and relation are read with strict
                                    // getString, which throws JSONException when a key is missing;
                                    // the outer catch then keeps the entries built so far. For
                                    // example, if the third entry lacks "relation", only the first
                                    // two are returned.
                                    protected List<ContactsInfoVO> parseMembers(final JSONObject... data) {
                                        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<ContactsInfoVO>();

                                        try {
                                            JSONArray jsonArray = JsonUtils.getJSONArray(data[0],
                                                    "members");

                                            // A missing or unreadable isOutSideOrg flag is caught
                                            // on its own and treated as false, so parsing goes on
                                            // with the "deptInfos" key.
                                            boolean isOutSideOrg = false;
                                            try {
                                                isOutSideOrg = data[0].getBoolean("isOutSideOrg");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                isOutSideOrg = false;
                                            }

                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    ContactsInfoVO vo = new ContactsInfoVO();
                                                    JSONObject entry = (JSONObject) jsonArray.get(i);
                                                    String userId = entry.getString("userId");
                                                    vo.setUserId(userId);
                                                    String userName = entry.getString("userName");

                                                    // Outside organizations keep department info under
                                                    // "outerDepts" instead of "deptInfos".
                                                    if (isOutSideOrg) {
                                                        vo.setDeptInfos(entry.getString("outerDepts"));
                                                    } else {
                                                        vo.setDeptInfos(entry.getString("deptInfos"));
                                                    }
                                                    vo.setUserName(userName);
                                                    vo.setRelation(entry.getString("relation"));
                                                    vo.setPos(JsonUtils.getString(entry, "pos"));
                                                    // friendSwitch falls back to 0 when absent.
                                                    vo.setFriendSwitch(JsonUtils.getInt(entry, "friendSwitch", 0));
                                                    // The sort letter derived from the name decides
                                                    // which section of the alphabetical list the member
                                                    // falls in.
                                                    vo.setSortLetters(ContactHelper.getSortLetter(userName));
                                                    vo.setImPermit(JsonUtils.getString(entry, "imPermit"));
                                                    vo.setPanPermit(JsonUtils.getString(entry, "panPermit"));
                                                    contactsInfoVOs.add(vo);
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        return contactsInfoVOs;
                                    }

                                    // Runs on the main thread from onPostExecute. It stops the
                                    // pull header, hides the loading indicator if it was shown,
                                    // merges preselected members into the selection, and then
                                    // replaces the list contents.
                                    protected void updateMemberList(final List<ContactsInfoVO> result) {
                                        super.onPostExecute(result);
                                        memberHolder.ptrLayout.refreshComplete();
                                        if (showLoading) {
                                            hideLoading();
                                        }

                                        //get already selected list
                                        if (result != null && result.size() > 0 && preselectedUserIds != null && preselectedUserIds.size() > 0) {
                                            for (int i = 0; i < preselectedUserIds.size(); i++) {
                                                for (ContactsInfoVO contactsInfoVO : result) {
                                                    if (contactsInfoVO.getUserId().equals(preselectedUserIds.get(i))) {
                                                        selectedUsers.add(contactsInfoVO);
                                                    }
                                                }
                                            }
                                        }

                                        // setMembers also recomputes sectionTitles, so the side
                                        // bar and section headers follow the new data.
                                        memberHolder.adapter.setMembers(result);
                                    }

                                };

                        // The response object is the task's single parameter, read back as data[0]
                        // in parseMembers.
                        task.execute(data);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        // On failure the pull header is released and any loading indicator is
                        // hidden as well, so the screen is not left waiting.
                        memberHolder.ptrLayout.refreshComplete();
                        if (showLoading) {
                            hideLoading();
                        }
                        ToastUtils.showToastRes(getActivity(), R.string.request_error);
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    /**
     * Loads one page of department members into the paged list. Page 1 clears the adapter first,
     * so a refresh replaces rows while later pages append. Each entry goes through PersonalInfoVO
     * and ContactHelper.toContactsInfo, with an empty contact as fallback. After adding,
     * updateMemberLoadState decides whether load-more stays on.
     */
    public void loadDeptMembers(String deptId, final int page, int limit) {
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        params.put("page", "" + page);
        params.put("size", "" + limit);

        RequestHelper.getHandle(ImUrls.getEmployeesListUrl(),
                params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(final int statusCode, final JSONObject data) {
                        Log.d("haha", data.toString());
                        try {
                            JSONArray jsonArray = JsonUtils.getJSONArray(data, "members");
                            // Clearing happens before parsing, so a page-1 reply with an empty or
                            // missing array leaves the list empty.
                            if (page == 1) {
                                memberController.adapter.clearMembers();
                            }

                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    PersonalInfoVO vo = JsonUtils.fromJson(entry.toString(),
                                            PersonalInfoVO.class);
                                    ContactsInfoVO memberInfo = ContactHelper.toContactsInfo(vo);
                                    // If the conversion yields null, an empty contact is used, so
                                    // the row still gets the id and name set below.
                                    if (memberInfo == null) {
                                        memberInfo = new ContactsInfoVO();
                                    }
                                    // userId and userName are always overwritten from the raw
                                    // entry, whatever the conversion produced.
                                    String userId = JsonUtils.getString(entry, "userId");
                                    memberInfo.setUserId(userId);
                                    memberInfo.setUserName(JsonUtils.getString(entry, "userName"));
                                    members.add(memberInfo);
                                }
                                //get already selected list
                                if (members != null && members.size() > 0 && preselectedUserIds != null && preselectedUserIds.size() > 0) {
                                    for (int i = 0; i < preselectedUserIds.size(); i++) {
                                        for (ContactsInfoVO contactsInfoVO : members) {
                                            if (contactsInfoVO.getUserId().equals(preselectedUserIds.get(i))) {
                                                selectedUsers.add(contactsInfoVO);
                                            }

                                        }
                                    }
                                }
                                memberController.adapter.addMembers(members);
                            }

                            // Runs after the page is added, so the comparison with the department
                            // total includes it.
                            memberController.updateMemberLoadState();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Outside the try, so rows added before an exception are still drawn.
                        memberController.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        ToastUtils.showToastRes(getActivity(), R.string.request_error);
                    }

                    @Override
                    public void onFinish() {
                        // Stops both the refresh and load-more indicators whatever the outcome,
                        // and hides the loading indicator shown in onStart.
                        if (memberController != null) {
                            memberController.finishMemberRefresh();
                        }

                        hideLoading();
                    }
                }
        );
    }


    /**
     * Load child department list by dept id.
     */
    public void loadChildDepts(String deptId, final int page, int limit) {
        // The reply nests data under result.organizations: a childDepts array plus
        // childDeptsCount, name, deptId and memberCount for the current department. The page
        // number is sent as a string, as are the other paged requests.
        RequestParams params = new RequestParams();
        params.put("deptId", deptId);
        params.put("page", "" + page);
        params.put("size", "" + limit);

        RequestHelper.getHandle(ImUrls.getOrganizationsUrl(),
                params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(final int statusCode, final JSONObject data) {
                        Log.d("haha", data.toString());

                        try {
                            JSONObject result = JsonUtils.getJSONObject(data, "result");
                            JSONObject orgJson = JsonUtils.getJSONObject(result, "organizations");
                            JSONArray jsonArray = JsonUtils.getJSONArray(orgJson, "childDepts");
                            // Only the first page describes the department itself. It resets the
                            // list, binds the header info (title) and decides the layout from the
                            // counts before any child rows are added.
                            if (page == 1) {
                                int childDeptCount = JsonUtils.getInt(orgJson, "childDeptsCount", 0);
                                String deptName = JsonUtils.getString(orgJson, "name");
                                // This local deptId shadows the field, so the field used for the
                                // group-change topic is left untouched.
                                String deptId = JsonUtils.getString(orgJson, "deptId");
                                deptHolder.adapter.clearItems();
                                DeptInfo deptInfo = new DeptInfo();
                                deptInfo.memberCount = JsonUtils.getInt(orgJson, "memberCount", 0);
                                deptInfo.deptName = deptName;
                                deptInfo.deptId = deptId;
                                deptInfo.childDeptCount = childDeptCount;

                                deptHolder.bindDeptInfo(deptInfo);
                                // With 0 children and 12 members the screen switches to the member
                                // list. With 0 and 0 it shows a toast and keeps an empty
                                // department list. With 3 children and 5 members an own-members
                                // row comes first, followed by the child rows.
                                if (deptInfo.childDeptCount <= 0) {
                                    if (deptInfo.memberCount > 0) {
                                        //There is no children department , but there are members.
                                        deptInfo.totalCount = deptInfo.memberCount;
                                        deptHolder.listView.setVisibility(View.GONE);
                                        hasMembersOnly = true;
                                        memberHolder.initMemberViews();
                                        // Returning here skips adding child rows,
                                        // updateDeptLoadState and the notify below, since the
                                        // department list is hidden from now on.
                                        return;
                                    } else {
                                        //There is no children department , no members
                                        ToastUtils.showToastRes(getActivity(), R.string.msg_dept_no_members);
                                    }
                                } else {
                                    if (deptInfo.memberCount > 0) {
                                        //There are children departments, and there are members
                                        ListItem item = new ListItem();
                                        // Type 2 marks the row for the department's own members;
                                        // its payload is the same DeptInfo just bound to
                                        // deptHolder.
                                        item.itemType = 2;
                                        item.payload = deptInfo;
                                        deptHolder.adapter.addItem(item);
                                    }
                                }
                            }

                            // Each child department becomes a row of the default type 1, appended
                            // after any own-members row.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    ChildDeptInfo deptInfo = new ChildDeptInfo();
                                    String name = JsonUtils.getString(entry, "name");
                                    deptInfo.name = name;
                                    String deptId = JsonUtils.getString(entry, "deptId");
                                    deptInfo.deptId = deptId;
                                    int memberCount = JsonUtils.getInt(entry, "memberCount", 0);
                                    deptInfo.memberCount = memberCount;
                                    int childDeptCount = JsonUtils.getInt(entry, "childDeptsCount", 0);
                                    deptInfo.childDeptCount = childDeptCount;

                                    ListItem item = new ListItem();
                                    item.payload = deptInfo;
                                    deptHolder.adapter.addItem(item);
                                }
                            }

                            // Compares loaded child rows with the department's child count to
                            // decide whether more pages can be loaded.
                            deptHolder.updateDeptLoadState();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs even after a parse exception, so rows added before it are still
                        // shown.
                        deptHolder.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        // Guards against showing the toast when no activity is available.
                        if (getActivity() != null) {
                            ToastUtils.showToastRes(getActivity(), R.string.request_error);
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Stops the pull indicators and hides the loading view whether the request
                        // succeeded or failed.
                        if (deptHolder != null) {
                            deptHolder.finishDeptRefresh();
                        }

                        hideLoading();
                    }
                }
        );

    }

    /**
     * Model class for departmental info.
     */
    public static class DeptInfo {
        private String deptId;

        private String deptName;

        private Integer memberCount;
        private Integer childDeptCount;
        /**
         * Set only in the members-only case, to memberCount, and used as the target row count for
         * paged member loading.
         */
        private Integer totalCount;
    }
    /**
     * Model class for the information of the individual
     * department under the current department
     */
    public static class ChildDeptInfo {
        private String name;
        private Integer memberCount;

        private Integer childDeptCount;

        private String deptId;
    }

    /**
     * itemType 1 carries a ChildDeptInfo and 2 carries the DeptInfo of the current department; the
     * adapter draws nothing specific for any other value.
     */
    public static class ListItem {
        Object payload;

        Integer itemType = 1;
    }
    /**
     * Department display ui
     */
    class DeptListController implements XListView.XListViewListener {
        XListView listView;

        DeptListAdapter adapter;

        SnapTitleBar titleBar;

        DeptInfo deptInfo;
        /**
         * The page requested last. Refresh resets it to 1, which tells onSuccess to rebuild the
         * header and clear the rows.
         */
        int page = 1;

        public void setTitle(String title) {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }

        /**
         * The title's back action goes through finishWithResult, so in select mode leaving by the
         * title bar also returns the selection. Auto refresh here is what starts the first
         * department request.
         */
        public void initDeptViews() {
            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
            listView = (XListView) findViewById(R.id.listView1);
            adapter = new DeptListAdapter();
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }

        @Override
        public void onRefresh() {
            page = 1;
            loadChildDepts(getDeptId(), page, SnapUtils.getDefaultLimit());
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request; updateDeptLoadState moves it back once
            // everything is loaded.
            page++;
            loadChildDepts(getDeptId(), page, SnapUtils.getDefaultLimit());
        }

        public void finishDeptRefresh() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }

        /**
         * Stores the info that the own-members row and the paged member controller read later, and
         * sets the title unless the caller turned that off.
         */
        public void bindDeptInfo(DeptInfo info) {
            deptInfo = info;

            if (isTitleChanged()) {
                deptHolder.setTitle(deptInfo.deptName);
            }
        }

        /**
         * Only type-1 rows are counted, so the own-members row does not count as a child. If the
         * limit were 20 with 25 children, page 1 leaves load-more on, and page 2 makes 25 equal
         * 25, turning it off and stepping page back to 1. With 3 children, page 1 matches at once,
         * page drops to 0 and is clamped to 1.
         */
        public void updateDeptLoadState() {
            if (adapter.countDeptItems() == deptInfo.childDeptCount.intValue()) {
                page--;
                if (page <= 0) {
                    page = 1;
                }
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * department display ui 's adapter
     */
    class DeptListAdapter extends BaseAdapter {
        /**
         * Flat row list; the own-members row, when present, is first because it is added before
         * the children.
         */
        final List<ListItem> items = new ArrayList<ListItem>();

        public void clearItems() {
            items.clear();
        }

        public void addItem(ListItem item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Counts child-department rows only, which the load-state check compares with
         * childDeptCount.
         */
        public int countDeptItems() {
            int count = 0;
            for (ListItem item : items) {
                if (item.itemType == 1) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row layout holds two form rows and shows only the one for its type. formRow1's
         * shared click listener is attached once at inflation and finds its data through the row's
         * tag. formRow2 gets a new listener on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListItem listItem = items.get(position);
            View view = convertView;
            DeptViewHolder holder = null;

            if (view == null) {
                view = View.inflate(getActivity(), R.layout.list_item_organization, null);
                holder = new DeptViewHolder();

                holder.formRow1 = (SnapFormRow) view.findViewById(R.id.formrow1);
                holder.formRow1.setOnClickListener(clickListener);

                holder.formRow2 = (SnapFormRow) view.findViewById(R.id.formrow2);
                view.setTag(holder);
            }

            switch (listItem.itemType) {
                case 1: // dept items ：childDept
                {
                    holder = (DeptViewHolder) view.getTag();
                    holder.formRow2.setVisibility(View.GONE);
                    holder.formRow1.setVisibility(View.VISIBLE);

                    // The child's data is stored as formRow1's tag so the shared clickListener can
                    // find which department was tapped.
                    ChildDeptInfo child = (ChildDeptInfo) listItem.payload;
                    holder.formRow1.setText(child.name);
                    holder.formRow1.setLabel(getActivity().getString(R.string.count_person, child.memberCount));
                    holder.formRow1.setTag(child);

                    // The arrow appears only when there is something to open, either deeper
                    // departments or members.
                    if (child.childDeptCount > 0 || child.memberCount > 0) {
                        Drawable rightImage = ResourcesCompat.getDrawable(OrganizationListActivity.this.getResources(), R.drawable.arrow_big, null);
                        holder.formRow1.setRightImage(rightImage);
                    } else {
                        holder.formRow1.setRightImage(null);
                    }

                    break;
                }
                case 2: // dept items ：self members count
                {
                    holder = (DeptViewHolder) view.getTag();
                    holder.formRow2.setVisibility(View.VISIBLE);
                    holder.formRow1.setVisibility(View.GONE);

                    DeptInfo info = (DeptInfo) listItem.payload;
                    // The own-members row names the current department; deptHolder.deptInfo and
                    // the payload are the same object, bound from the first page.
                    holder.formRow2.setText(String.format(getString(R.string.unasign_org_members2), deptHolder.deptInfo.deptName));
                    holder.formRow2.setLabel(getString(R.string.count_person, info.memberCount));
                    holder.formRow2.setTag(info);

                    if (info.memberCount > 0) {
                        Drawable rightImage = ResourcesCompat.getDrawable(OrganizationListActivity.this.getResources(), R.drawable.arrow_big, null);
                        holder.formRow2.setRightImage(rightImage);
                    } else {
                        holder.formRow2.setRightImage(null);
                    }

                    // open department member list
                    holder.formRow2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeptInfo info = (DeptInfo) view.getTag();
                            openDeptMembers(info.deptId, info.deptName, info.memberCount);
                        }
                    });
                    break;
                }
                default:
                    break;
            }

            return view;
        }

        /**
         * Children take priority: a department with sub-departments opens another instance of this
         * screen (in select or add-friend mode, with copied parameters and the current selection),
         * or the plain organization screen otherwise. A department with only members opens its
         * member list, and an empty one shows a toast.
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChildDeptInfo child = (ChildDeptInfo) v.getTag();
                if (child != null) {
                    if (child.childDeptCount > 0) {
                        String deptId = child.deptId;
                        String deptName = child.name;
                        if (isSelectMode) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OrganizationListActivity.class);
                            intent.putExtra("deptId", deptId);
                            SelectMembersHelper.setSelectMode(intent);
                            SelectMembersHelper.copySelectParams(getIntent(), intent);
                            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
                            // Request code 10 is the one onActivityResult accepts; only a child in
                            // select mode returns RESULT_OK, through finishWithResult.
                            startActivityForResult(intent, 10);
                        } else if (addFriendMode) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OrganizationListActivity.class);
                            intent.putExtra("deptId", deptId);
                            SelectMembersHelper.setAddFriendMode(intent);
                            SelectMembersHelper.copySelectParams(getIntent(), intent);
                            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
                            startActivityForResult(intent, 10);
                        } else {
                            ContactHelper.openNewOrganization(getActivity(), deptId, deptName);
                        }
                    } else if (child.memberCount > 0) {
                        String deptId = child.deptId;
                        String deptName = child.name;
                        int memberCount = child.memberCount;
                        openDeptMembers(deptId, deptName, memberCount);
                    } else {
                        ToastUtils.showToastRes(getActivity(), R.string.msg_dept_no_members);
                    }
                }
            }
        };

        class DeptViewHolder {
            SnapFormRow formRow1;

            SnapFormRow formRow2;
        }
    }

    /**
     * Paged member list in the second list view. In the shown code its initMemberList is called
     * only from the friend accept and delete events, and it takes deptInfo from the department
     * controller at that moment.
     */
    class MemberListController implements XListView.XListViewListener {
        XListView listView;

        MemberAdapter adapter;

        DeptInfo deptInfo;
        int page = 1;

        public void initMemberList() {
            listView = (XListView) findViewById(R.id.listView2);
            listView.setVisibility(View.VISIBLE);
            adapter = new MemberAdapter();
            // Copies the reference bound by the first department page; its totalCount is what
            // updateMemberLoadState compares against.
            deptInfo = deptHolder.deptInfo;

            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(false);
            listView.setXListViewListener(this);
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
            listView.autoRefresh();
        }

        @Override
        public void onRefresh() {
            page = 1;
            loadDeptMembers(getDeptId(), page, SnapUtils.getDefaultLimit());
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request; updateMemberLoadState steps it back once
            // all members are in.
            page++;
            loadDeptMembers(getDeptId(), page, SnapUtils.getDefaultLimit());
        }

        public void finishMemberRefresh() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
        }

        /**
         * When the row count reaches the department's total, load-more is turned off and the page
         * is stepped back (clamped at 1), matching the department controller's logic.
         */
        public void updateMemberLoadState() {
            if (adapter.getCount() == deptInfo.totalCount) {
                page--;
                if (page <= 0) {
                    page = 1;
                }

                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * User ids that cannot be selected
     */
    public ArrayList<String> getExcludedUserIds() {
        // Loaded once from the intent and cached; never null afterwards, so the adapters can call
        // contains on it safely.
        if (this.excludedUserIds == null) {
            this.excludedUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        }
        if (this.excludedUserIds == null) {
            this.excludedUserIds = new ArrayList<String>();
        }
        return this.excludedUserIds;
    }

    /**
     * Finishes; in select mode the selected users are returned as result
     */
    private void finishWithResult() {
        if (isSelectMode) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same path as the title bar, so the selection is not lost
        // when leaving this way.
        finishWithResult();
    }

    /**
     * show all members
     */
    class MemberListHolder {

        FrameLayout frameLayout;

        PtrFrameLayout ptrLayout;
        PtrHeaderView refreshHeader;

        PinnedHeaderListView listView;
        SectionAdapter adapter;

        SideBar sideBar;


        public void initMemberViews() {
            frameLayout = (FrameLayout) findViewById(R.id.org_member_list_layout);
            frameLayout.setVisibility(View.VISIBLE);

            ptrLayout = (PtrFrameLayout) findViewById(R.id.org_member_ptr);

            listView = (PinnedHeaderListView) findViewById(R.id.org_member_list);
            sideBar = (SideBar) findViewById(R.id.side_bar);

            adapter = new SectionAdapter();

            listView.setAdapter(adapter);

            loadMembers(getDeptId(), true);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {
                @Override
                public void onTouchingLetterChanged(String letter) {
                    // Picks the last section whose title equals the letter, then counts each
                    // earlier section's items plus one header. With A(3), B(2), C(4), touching C
                    // gives (3+1)+(2+1)=7, the flat position of C's header. Letters with no
                    // section leave the list where it is.
                    if (adapter != null) {
                        int last = 0;
                        int section = 0;
                        boolean letterExists = false;

                        for (int i = 0; i < sectionTitles.length; i++) {
                            if (letter.equals(sectionTitles[i])) {
                                letterExists = true;
                                section = i;
                            }
                        }

                        for (int i = 0; i < section; i++) {
                            last = last + adapter.getCountForSection(i) + 1;
                        }

                        if (letterExists) {
                            listView.setSelection(last);
                        }
                    }
                }

                @Override
                public void onTouchingTop() {
                    // Touching the top of the side bar jumps back to the first row.
                    listView.setSelection(0);
                }
            });

            refreshHeader = new PtrHeaderView(getActivity());

            // Tuning for the pull gesture: the drag resistance, how far past the header height a
            // pull must go to trigger, and close durations in milliseconds.
            ptrLayout.setResistance(1.7f);
            ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrLayout.setDurationToClose(200);
            ptrLayout.setDurationToCloseHeader(500);

            ptrLayout.setPullToRefresh(false);
            ptrLayout.setKeepHeaderWhenRefresh(true);

            ptrLayout.setHeaderView(refreshHeader);
            // The header is registered both as the displayed view and as a UI handler, so it
            // receives the pull state changes it draws.
            ptrLayout.addPtrUIHandler(refreshHeader);

            ptrLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Pulling reloads the whole member list without the full-screen loading
                    // indicator; updateMemberList then releases the header.
                    loadMembers(getDeptId(), false);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrUtils.checkContentCanBePulledDown(frame, content, header);
                }
            });
        }
    }

    // Display all the ui under the department of adapter
    class SectionAdapter extends ExpandableBaseAdapter {

        private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
        SectionSelectClickListener selectListener;
        NoPermissionClickListener noPermissionListener;

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * rows, then rebuilds the shared section titles before redrawing.
         */
        public void setMembers(List<ContactsInfoVO> newMembers) {
            members.clear();
            members.addAll(newMembers);
            sectionTitles = ContactHelper.getSortLetterIndex(members);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int groupPosition, int childPosition) {
            // Returns the child index, not the contact.
            return childPosition;
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.length;
        }

        @Override
        public int getCountForSection(int groupPosition) {
            // With no titles yet, every section reports zero rows instead of indexing an empty
            // array.
            return sectionTitles.length > 0 ? ContactHelper.filterBySortLetter(members, sectionTitles[groupPosition]).size() : 0;
        }

        @Override
        public View getItemView(final int groupPosition, final int childPosition, View convertView,
                      ViewGroup parent) {
            View view = convertView;
            SectionMemberViewHolder holder = null;

            if (view == null) {
                view = View.inflate(getActivity(), R.layout.add_layout_item, null);
                holder = new SectionMemberViewHolder();

                holder.avatar = (ImageView) view.findViewById(R.id.contact_icon);
                holder.noPermissionIcon = (ImageView) view.findViewById(R.id.im_no_permission_img);
                holder.nameText = (TextView) view.findViewById(R.id.user_name);
                holder.addIcon = (ImageView) view.findViewById(R.id.iv_addmem);
                holder.addFriendButton = (Button) view.findViewById(R.id.btn_add_friend);
                holder.isFriendButton = (Button) view.findViewById(R.id.btn_is_friend);
                view.setTag(holder);
            }

            holder = (SectionMemberViewHolder) view.getTag();

            // Filters by the section's letter and takes the child-th match; this must agree with
            // getCountForSection, which filters the same way.
            ContactsInfoVO member = ContactHelper.filterBySortLetter(members, sectionTitles[groupPosition]).get(childPosition);
            holder.nameText.setText(member.getUserName());

            String avatarUrl = ImUrls.getMiddleAvatarUrl(member.getUserId());
            final ImageView avatar = holder.avatar;

            // The URL stored on the image view lets the callbacks skip results for a row that has
            // since been recycled: if a row moves from user A to user B, A's late result no longer
            // matches the tag and is ignored.
            holder.avatar.setTag(R.id.tag_msg, avatarUrl);

            ImageLoader.getInstance().loadImage(avatarUrl, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                    if (imageUri.equals(avatar.getTag(R.id.tag_msg))) {
                        avatar.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                    if (imageUri.equals(avatar.getTag(R.id.tag_msg))) {
                        avatar.setImageBitmap(loadedImage);
                    }
                }
            });

            // Kept on the holder so the detail click listener can find the member from the view
            // tag.
            holder.contact = member;
            if (isSelectMode) {

                // The no-permission badge shows when the member cannot receive IM messages; it
                // only appears in select mode.
                if (!MessageUtils.isAcceptable(member.getImPermit())) {
                    holder.noPermissionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.noPermissionIcon.setVisibility(View.GONE);
                }

                // Determines whether the user is already in the exclusion collection
                if (getExcludedUserIds().contains(member.getUserId())) {
                    holder.addIcon.setOnClickListener(null);
                    view.setOnClickListener(null);
                    holder.addIcon.setTag(R.id.tag_msg, null);
                    view.setTag(R.id.tag_msg, null);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addIcon.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    if (selectedUsers.contains(member)) {
                        holder.addIcon.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        holder.addIcon.setBackgroundResource(R.drawable.addmem_dark);
                    }

                    holder.addIcon.setTag(R.id.tag_msg, member);
                    view.setTag(R.id.tag_msg, member);

                    // A member who cannot receive messages can still be picked in single-select
                    // mode. In multi-select their icon is inert and tapping the row only explains
                    // the missing permission.
                    if (MessageUtils.isAcceptable(member.getImPermit()) || SelectMembersHelper.isSingleSelect(getIntent())) { // Whether you can send messages to the user
                        holder.addIcon.setOnClickListener(getSelectClickListener());
                        view.setOnClickListener(getSelectClickListener());
                    } else {
                        holder.addIcon.setOnClickListener(null);
                        view.setOnClickListener(getNoPermissionClickListener());
                    }
                }

            } else if (addFriendMode) {
                holder.addIcon.setVisibility(View.GONE);
                holder.noPermissionIcon.setVisibility(View.GONE);
                // Your own row hides both friend buttons; INVISIBLE keeps their space so row
                // layouts stay aligned.
                if (member.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                    holder.addFriendButton.setVisibility(View.INVISIBLE);
                    holder.isFriendButton.setVisibility(View.INVISIBLE);
                } else {
                    // Whether the target person and you are friends,
                    if (ContactHelper.isOutsideRelation(member.getRelation())) {
                        //Is a friend
                        holder.addFriendButton.setVisibility(View.INVISIBLE);
                        holder.isFriendButton.setVisibility(View.VISIBLE);
                    } else {
                        //Not friends
                        holder.addFriendButton.setVisibility(View.VISIBLE);
                        holder.isFriendButton.setVisibility(View.INVISIBLE);
                    }
                }
                holder.addFriendButton.setTag(R.id.tag_msg, member);

                // When the target's friend switch is on, the verification screen is opened
                // instead. Otherwise the request goes out with a message formatted with your name,
                // and on success a chat draft opens, unless you or the target lack IM permission,
                // in which case a tip is shown.
                holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                        if (ContactHelper.isFriendSwitchEnabled(contact)) {
                            ContactHelper.openFriendVerify(getActivity(), contact.getUserId());
                            return;
                        }
                        String verifyMsg = StringResources.getFormattedString(R.string.friend_verify_request_msg,
                                UserProfileManager.getInstance().getCurrentUser().getUserName());
                        final String userId = contact.getUserId();
                        final String userName = contact.getUserName();

                        ContactHelper.addFriendRequest(userId, verifyMsg, new ContactService.FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                if (!UserProfileManager.getInstance().isImPermitted()) {
                                    ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip2);
                                    return;
                                }
                                if (!MessageUtils.isAcceptable(contact.getImPermit())) {
                                    ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip);
                                    return;
                                }

                                ContactHelper.ChatTarget chatTarget = new ContactHelper.ChatTarget();
                                String avatarUrl = ImUrls.getSmallAvatarUrl(userId);
                                chatTarget.setAvatarUrl(avatarUrl);
                                chatTarget.setUserId(userId);
                                chatTarget.setName(userName);

                                ContactHelper.openUserChatWithDraft(getActivity(), chatTarget);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                ToastUtils.showBlackToast(getActivity(), errorMessage);
                            }
                        });
                    }
                });
                // In add-friend mode tapping elsewhere on the row still opens the contact's
                // details.
                view.setOnClickListener(clickListener);
            } else {
                holder.addIcon.setVisibility(View.GONE);
                holder.noPermissionIcon.setVisibility(View.GONE);
                // Plain browsing mode hides the selection widgets; a tap opens details.
                view.setOnClickListener(clickListener);
            }

            return view;
        }

        @Override
        public long getItemId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Empty sections get a separate header layout, so a letter with no members still takes
            // up a header slot in the list.
            View view = null;
            if (getCountForSection(section) > 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView head = (TextView) view.findViewById(R.id.group_head_name);
                head.setText(sectionTitles[section]);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, null);
            }
            return view;
        }

        /**
         * 点击监听
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is the view's plain tag, separate from the tag_msg keyed tag used by
                // select listeners, so both can live on the same view.
                final SectionMemberViewHolder holder = (SectionMemberViewHolder) v.getTag();
                ContactsInfoVO info = holder.contact;
                if (info != null) {
                    ContactHelper.ContactDetailParams detailParams = new ContactHelper.ContactDetailParams();
                    detailParams.setUserId(info.getUserId());
                    // Members with an outside relation open their details as coming from contacts.
                    if (ContactHelper.isOutsideRelation(info.getRelation())) {
                        detailParams.setFromContact(true);
                    } else {
                        detailParams.setFromContact(false);
                    }

                    ContactHelper.openContactDetail(getActivity(), detailParams);
                }
            }
        };

        /**
         * One listener serves every row, since it reads the member from the clicked view's tag
         * each time.
         */
        SectionSelectClickListener getSelectClickListener() {
            if (this.selectListener == null) {
                this.selectListener = new SectionSelectClickListener();
            }

            return this.selectListener;
        }

        NoPermissionClickListener getNoPermissionClickListener() {
            if (this.noPermissionListener == null) {
                this.noPermissionListener = new NoPermissionClickListener();
            }

            return this.noPermissionListener;
        }

        private class SectionSelectClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Works whether the add icon or the whole row was tapped: the icon is the view
                // itself or is found inside the row.
                ContactsInfoVO contactsInfoVO = (ContactsInfoVO) v.getTag(R.id.tag_msg);

                ImageView iconImageView = null;
                if (v.getId() == R.id.iv_addmem) {
                    iconImageView = (ImageView) v;
                } else {
                    iconImageView = (ImageView) v.findViewById(R.id.iv_addmem);
                }

                // Select the single member case
                if (SelectMembersHelper.isSingleSelect(getIntent())) {
                    // Single-select hands the member straight to the helper without touching
                    // selectedUsers or the bottom bar.
                    SelectMembersHelper.notifySelectedSingle(contactsInfoVO);
                } else {
                    // Toggles membership, then colours the icon from the resulting state and
                    // refreshes the bottom bar with the same list.
                    if (selectedUsers.contains(contactsInfoVO)) {
                        selectedUsers.remove(contactsInfoVO);
                    } else {
                        selectedUsers.add(contactsInfoVO);
                    }

                    if (selectedUsers.contains(contactsInfoVO)) {
                        iconImageView.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        iconImageView.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    bottomView.setSelectedMembers(selectedUsers);
                }
            }
        }

        /**
         * Shows the same permission tip whichever member was tapped.
         */
        private class NoPermissionClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                ContactsInfoVO contactsInfoVO = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                ToastUtils.showBlackToast(OrganizationListActivity.this, OrganizationListActivity.this.getString(R.string.target_have_no_im_permission_tip));
            }
        }
    }

    class SectionMemberViewHolder {
        ImageView avatar;
        ImageView noPermissionIcon;
        TextView nameText;
        Button addFriendButton;
        Button isFriendButton;
        ImageView addIcon;
        ContactsInfoVO contact;
    }

    /**
     * Backs the paged member list. Pages are appended through addMembers, and notifying is left to
     * the caller. In select mode it does not check IM permission, unlike SectionAdapter.
     */
    class MemberAdapter extends BaseAdapter {
        final List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();

        public void clearMembers() {
            this.members.clear();
        }

        public void addMembers(Collection<ContactsInfoVO> items) {
            this.members.addAll(items);
        }

        @Override
        public int getCount() {
            return members.size();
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
            View view = convertView;
            MemberViewHolder holder = null;

            if (view == null) {
                view = View.inflate(getActivity(), R.layout.add_layout_item, null);
                holder = new MemberViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.contact_icon);
                holder.nameText = (TextView) view.findViewById(R.id.user_name);
                holder.addIcon = (ImageView) view.findViewById(R.id.iv_addmem);
                holder.addFriendButton = (Button) view.findViewById(R.id.btn_add_friend);
                holder.isFriendButton = (Button) view.findViewById(R.id.btn_is_friend);
                view.setTag(holder);
                // The white background is set only when a row is first inflated; recycled rows
                // keep it.
                view.setBackgroundColor(Color.WHITE);
            }

            holder = (MemberViewHolder) view.getTag();
            ContactsInfoVO contactsInfoVO = members.get(position);
            holder.nameText.setText(contactsInfoVO.getUserName());

            SnapUtils.displayImage(ImUrls.getMiddleAvatarUrl(contactsInfoVO.getUserId()), holder.avatar);

            holder.contact = contactsInfoVO;
            if (isSelectMode) {
                // Determines whether the user is already in the exclusion collection
                if (getExcludedUserIds().contains(contactsInfoVO.getUserId())) {
                    holder.addIcon.setOnClickListener(null);
                    view.setOnClickListener(null);
                    holder.addIcon.setTag(R.id.tag_msg, null);
                    view.setTag(R.id.tag_msg, null);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addIcon.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    if (selectedUsers.contains(contactsInfoVO)) {
                        holder.addIcon.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        holder.addIcon.setBackgroundResource(R.drawable.addmem_dark);
                    }

                    holder.addIcon.setTag(R.id.tag_msg, contactsInfoVO);
                    view.setTag(R.id.tag_msg, contactsInfoVO);
                    holder.addIcon.setOnClickListener(getSelectClickListener());
                    view.setOnClickListener(getSelectClickListener());
                }
            } else if (addFriendMode) {
                holder.addIcon.setVisibility(View.GONE);
                // Your own row shows neither friend button.
                if (contactsInfoVO.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                    holder.addFriendButton.setVisibility(View.INVISIBLE);
                    holder.isFriendButton.setVisibility(View.INVISIBLE);
                } else {
                    // Whether the target person and you are friends,
                    if (ContactHelper.isOutsideRelation(contactsInfoVO.getRelation())) {
                        //Is a friend
                        holder.addFriendButton.setVisibility(View.INVISIBLE);
                        holder.isFriendButton.setVisibility(View.VISIBLE);
                    } else {
                        //Not friends
                        holder.addFriendButton.setVisibility(View.VISIBLE);
                        holder.isFriendButton.setVisibility(View.INVISIBLE);
                    }
                }
                holder.addFriendButton.setTag(R.id.tag_msg, contactsInfoVO);

                // Same friend-request flow as the sectioned list: the verification screen when the
                // target's switch is on, otherwise a request and, after the permission checks, a
                // chat draft.
                holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ContactsInfoVO contact = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                        if (ContactHelper.isFriendSwitchEnabled(contact)) {
                            ContactHelper.openFriendVerify(getActivity(), contact.getUserId());
                            return;
                        }
                        String verifyMsg = StringResources.getFormattedString(R.string.friend_verify_request_msg,
                                UserProfileManager.getInstance().getCurrentUser().getUserName());
                        final String userId = contact.getUserId();
                        final String userName = contact.getUserName();

                        ContactHelper.addFriendRequest(userId, verifyMsg, new ContactService.FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                if (!UserProfileManager.getInstance().isImPermitted()) {
                                    ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip2);
                                    return;
                                }
                                if (!MessageUtils.isAcceptable(contact.getImPermit())) {
                                    ToastUtils.showToastRes(getActivity(), R.string.friend_have_no_im_permission_tip);
                                    return;
                                }

                                ContactHelper.ChatTarget chatTarget = new ContactHelper.ChatTarget();
                                String avatarUrl = ImUrls.getSmallAvatarUrl(userId);
                                chatTarget.setAvatarUrl(avatarUrl);
                                chatTarget.setUserId(userId);
                                chatTarget.setName(userName);

                                ContactHelper.openUserChatWithDraft(getActivity(), chatTarget);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                ToastUtils.showBlackToast(getActivity(), errorMessage);
                            }
                        });
                    }
                });
                view.setOnClickListener(addClickListener);
            } else {
                holder.addIcon.setVisibility(View.GONE);
                view.setOnClickListener(addClickListener);
            }

            return view;
        }

        // Opens the detail page of the clicked member
        final View.OnClickListener addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MemberViewHolder holder = (MemberViewHolder) v.getTag();
                ContactsInfoVO info = holder.contact;
                if (info != null) {
                    ContactHelper.ContactDetailParams detailParams = new ContactHelper.ContactDetailParams();
                    detailParams.setUserId(info.getUserId());
                    if (ContactHelper.isOutsideRelation(info.getRelation())) {
                        detailParams.setFromContact(true);
                    } else {
                        detailParams.setFromContact(false);
                    }

                    ContactHelper.openContactDetail(getActivity(), detailParams);
                }
            }
        };

        /**
         * Created once and shared by all rows, since each click reads its member from the view's
         * tag_msg.
         */
        MemberSelectClickListener getSelectClickListener() {
            if (this.listener == null) {
                this.listener = new MemberSelectClickListener();
            }

            return this.listener;
        }

        MemberSelectClickListener listener;

        class MemberViewHolder {
            ImageView avatar;
            TextView nameText;
            ImageView addIcon;

            Button addFriendButton;
            Button isFriendButton;
            ContactsInfoVO contact;
        }

        private class MemberSelectClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Finds the add icon whether the icon itself or the whole row was tapped, then
                // toggles the selection as the sectioned list does.
                ContactsInfoVO info = (ContactsInfoVO) v.getTag(R.id.tag_msg);

                ImageView addmemImageView = null;
                if (v.getId() == R.id.iv_addmem) {
                    addmemImageView = (ImageView) v;
                } else {
                    addmemImageView = (ImageView) v.findViewById(R.id.iv_addmem);
                }

                // Select the single member case
                if (SelectMembersHelper.isSingleSelect(getIntent())) {
                    SelectMembersHelper.notifySelectedSingle(info);
                } else {
                    if (selectedUsers.contains(info)) {
                        selectedUsers.remove(info);
                    } else {
                        selectedUsers.add(info);
                    }

                    if (selectedUsers.contains(info)) {
                        addmemImageView.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        addmemImageView.setBackgroundResource(R.drawable.addmem_dark);
                    }
                    bottomView.setSelectedMembers(selectedUsers);
                }
            }
        }
    }

    /**
     * In select or add-friend mode the member screen gets the department, its name and count, the
     * mode, the copied parameters and the current selection, with request code 10 for the result.
     * Plain browsing goes through ContactHelper instead.
     */
    private void openDeptMembers(String deptId, String deptName, int memberCount) {
        if (isSelectMode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewOrgMemberListActivity.class);
            intent.putExtra("deptId", deptId);
            intent.putExtra("deptName", deptName);
            intent.putExtra("memberCount", memberCount);
            SelectMembersHelper.setSelectMode(intent);
            SelectMembersHelper.copySelectParams(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            startActivityForResult(intent, 10);
        } else if (addFriendMode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewOrgMemberListActivity.class);
            intent.putExtra("deptId", deptId);
            intent.putExtra("deptName", deptName);
            intent.putExtra("memberCount", memberCount);
            SelectMembersHelper.setAddFriendMode(intent);
            SelectMembersHelper.copySelectParams(getIntent(), intent);
            intent.putParcelableArrayListExtra("mySelectUserVOs", selectedUsers);
            startActivityForResult(intent, 10);
        } else {
            ContactHelper.openDeptMemberList(getActivity(), deptId, deptName, memberCount);
        }
    }

    /**
     * The parent's selected contacts are used when present; only when none arrive are the
     * preselected ids loaded, so the member loaders can then add matching members. The bottom bar
     * starts with whatever list results.
     */
    private void initSelectedUsers() {
        selectedUsers = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }
        if (selectedUsers == null || selectedUsers.size() <= 0) {
            getPreselectedUserIds();
        }
        bottomView.setSelectedMembers(selectedUsers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen in select mode returns its full selection, which replaces this screen's
        // list and bottom bar contents; cancelled or other requests leave the selection unchanged.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            selectedUsers = data.getParcelableArrayListExtra("mySelectUserVOs");
            bottomView.setSelectedMembers(selectedUsers);
        }
    }

    @Override
    protected void onDestroy() {
        // Pops the screen pushed in onCreate, then unsubscribes under the same non-blank test that
        // governed subscribing.
        if (isSelectMode) {
            SelectMembersHelper.popActivity(this);
        }
        if (CommonUtils.isNotBlank(this.deptId)) {
            this.imManager.unsubscribe(groupChangeListener);
        }
        super.onDestroy();
    }
}
