/*
 * Lists the user's chat groups, with a search box, a create-group button and an entry to group
 * requests. onCreate fetches the list from TalkGroupManager, subscribes to new-group pushes and
 * then builds the views. The shared groups list is guarded by its own lock, and list updates from
 * pushes, UI events and the network callback are posted to GroupListHandler, which applies them to
 * the adapter. Searching points the adapter at either groups or filteredGroups without altering
 * groups.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.adapter.ImGroupListAdapter;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends NmafFragmentActivity {
    private ImGroupListAdapter groupAdapter;

    private ImProvider imClient;

    /**
     * Master list shared by the network callback, the push listener, the search filter and the
     * handler; each change to it is made inside synchronized (groups).
     */
    private final List<ReceivedMessageBodyBean> groups = new ArrayList<ReceivedMessageBodyBean>();

    /**
     * Holds search matches only: rebuilt from groups on each non-empty query and emptied when the
     * query is cleared.
     */
    private List<ReceivedMessageBodyBean> filteredGroups = new ArrayList<ReceivedMessageBodyBean>();

    private TextView unreadCountView;

    /**
     * Constructed with the activity, so it posts to that thread's looper while holding the
     * activity weakly.
     */
    private GroupListActivity.GroupListHandler handler = new GroupListActivity.GroupListHandler(this);

    /**
     * Listens on the new-group topic. A pushed group is added only when the current user's id is
     * in its member list, and it is placed at the top.
     */
    private ImMessageListener messageListener = new ImMessageListener() {
        @Override
        public void onMessage(GroupListResponse msg) {
            String csId = Constant.Topic.GET_NEW_GROUPS.getTopicStr();
            if (msg.getTopic().equals(csId)) {
                String reqUserId = UserProfileManager.getInstance().getUserId();
                ReceivedMessageBodyBean group = msg.getData();
                String groupId = group.getId();
                List<String> groupUserIds = group.getUserIdList();
                if (groupUserIds.contains(reqUserId)) {
                    ReceivedMessageBodyBean newGroup = new ReceivedMessageBodyBean();
                    newGroup.setName(group.getName());
                    newGroup.setType(group.getType());
                    // The member count comes from the pushed id list, so three ids give a count of
                    // 3. Unread starts at 0, and the group id is also stored as the discussion
                    // group id.
                    newGroup.setCount(groupUserIds.size());
                    newGroup.setUnreadCount(0);
                    newGroup.setAvatar(group.getAvatar());
                    newGroup.setCreatorId(group.getCreatorId());
                    newGroup.setId(groupId);
                    newGroup.setDiscussionGroupId(groupId);
                    // 把最新创建的群组放到第一条
                    synchronized (groups) {
                        // The list is prepended by building a new list and refilling groups in
                        // place, so an adapter already bound to groups sees the new order.
                        List<ReceivedMessageBodyBean> moveGroups = new ArrayList<ReceivedMessageBodyBean>();
                        moveGroups.add(newGroup);
                        moveGroups.addAll(groups);

                        groups.clear();
                        groups.addAll(moveGroups);

                    }

                    // REFRESH_GROUPS rebinds the adapter to the full list, so a push also replaces
                    // any filtered view with every group.
                    handler.sendEmptyMessage(GroupListHandler.REFRESH_GROUPS);
                }
            }

        }

        public void onNotice(String topic) {

        }

        @Override
        public String getTopic() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group);

        imClient = ImProvider.getInstance();

        // The success callback uses groupAdapter, which initViews assigns, so it relies on the
        // result arriving after initViews below has run.
        loadGroups();

        imClient.subscribe(messageListener);
        initViews();
    }

    private void loadGroups() {
        // Without a network, the list is left as it is and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        ContactHelper.loadUnreadGroupApply();
        // 加载群组列表
        showLoading();
        TalkGroupManager.getInstance().loadTalkGroups(new ImCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                try {
                    // The result is expected to be a Map whose "list" entry holds TalkGroupVO
                    // objects. Any cast or field error is caught and printed, leaving groups with
                    // whatever was filled before it.
                    List<TalkGroupVO> lst = (List<TalkGroupVO>) (((Map<String, Object>) result).get("list"));
                    synchronized (groups) {
                        groups.clear();
                        for (TalkGroupVO talkGroupVO : lst) {
                            ReceivedMessageBodyBean group = new ReceivedMessageBodyBean();
                            groups.add(group);
                            group.setId(talkGroupVO.getId());
                            group.setName(talkGroupVO.getName());
                            group.setCount(talkGroupVO.getCount());
                            group.setType(talkGroupVO.getType());
                            group.setAvatar(talkGroupVO.getAvatar());
                            group.setCreatorId(talkGroupVO.getCreatorId());
                        }
                    }
                    // The adapter is pointed at the master list, then a view-only refresh is
                    // posted so the redraw happens on the handler's thread.
                    groupAdapter.setGroups(groups);
                    handler.sendEmptyMessage(GroupListHandler.REFRESH_GROUPS_VIEW_ONLY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String content) {
                hideLoading();
                ToastUtils.showToastRes(getActivity(), R.string.txt_get_talkgroup_list_error);
            }
        });

    }

    private void initViews() {
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupListActivity.this.finish();
            }
        });
        // 添加创建群组按钮
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开选择成员来创建新群组
                ContactHelper.openCreateGroup(GroupListActivity.this.getActivity(), null, null);
            }
        });

        // Users without IM permission get no create-group button.
        if (!UserProfileManager.getInstance().isImPermitted()) {
            titleBar.hideRightLayout();
        }

        EditText searchTextEdt = (EditText) findViewById(R.id.imGroupSearchEdt);
        searchTextEdt.addTextChangedListener(searchWatcher);

        ListView groupListView = (ListView) findViewById(R.id.imGroupList);
        groupAdapter = new ImGroupListAdapter(this);
        groupListView.setAdapter(groupAdapter);

        View headerView = findViewById(R.id.group_request);
        unreadCountView = (TextView) findViewById(R.id.group_request_unread_count);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GroupListActivity.this, GroupRequestActivity.class);
                GroupListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are removed on destroy so the listener stops receiving pushes for a
        // finished activity.
        imClient.removeSubscription(Constant.Topic.GET_GROUP_LIST);
        imClient.unsubscribe(messageListener);
    }

    /**
     * 搜索事件处理
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterGroups(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * An empty query restores the full list. Otherwise a group matches when its name contains the
     * query as typed, or when its pinyin initials contain it, ignoring case. For example, the
     * query "xz" is upper-cased to "XZ" and compared with the upper-cased initials of each name.
     */
    private void filterGroups(String filter) {
        if (TextUtils.isEmpty(filter)) {
            filteredGroups.clear();
            groupAdapter.setGroups(groups);
            handler.sendEmptyMessage(GroupListHandler.REFRESH_GROUPS_VIEW_ONLY);
            return;
        }

        filteredGroups.clear();

        synchronized (groups) {
            for (ReceivedMessageBodyBean group : groups) {
                String name = group.getName();
                if (name.contains(filter) || PinyinUtils.toPinyinInitials(name).toUpperCase().contains(filter.toUpperCase())) {
                    filteredGroups.add(group);
                }
            }
        }

        groupAdapter.setGroups(filteredGroups);
        handler.sendEmptyMessage(GroupListHandler.REFRESH_GROUPS_VIEW_ONLY);
    }

    /**
     * Runs each list update on its looper's thread under the groups lock, and hides the loading
     * indicator for every message, whatever its type.
     */
    static class GroupListHandler extends Handler {
        public static final int REFRESH_GROUPS = 1;     // 刷新数据并且刷新界面
        public static final int REFRESH_GROUPS_VIEW_ONLY = 2;   // 只刷新界面，不刷新数据
        public static final int REFRESH_GROUPS_BY_GROUP_DEL = 3;
        public static final int REFRESH_GROUPS_BY_GROUP_NAME_CHANGE = 4;
        public static final int REFRESH_GROUPS_BY_MEMERS_CHANGE = 5;
        WeakReference<GroupListActivity> activityRef;

        public GroupListHandler(GroupListActivity activity) {
            activityRef = new WeakReference<GroupListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GroupListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.hideLoading();
            synchronized (activity.groups) {
                switch (msg.what) {
                    // With no break, this case continues into REFRESH_GROUPS_VIEW_ONLY, so it
                    // rebinds to the full list and then notifies again.
                    case REFRESH_GROUPS:
                        activity.groupAdapter.setGroups(activity.groups);
                        activity.groupAdapter.notifyDataSetChanged();
                    case REFRESH_GROUPS_VIEW_ONLY:
                        activity.groupAdapter.notifyDataSetChanged();
                        break;
                    case REFRESH_GROUPS_BY_GROUP_DEL:
                        // The message object is the id of the group that was left; its cached
                        // avatar is dropped before the entry is removed from the list.
                        String id = (String)msg.obj;
                        SnapUtils.clearImageCache(ImUrls.getDiscussionGroupAvatarUrl(id));
                        ConversationSorter.removeMessageById(id, activity.groups);
                        activity.groupAdapter.setGroups(activity.groups);
                        activity.groupAdapter.notifyDataSetChanged();
                        break;
                    case REFRESH_GROUPS_BY_GROUP_NAME_CHANGE:
                        String groupId = msg.getData().getString("groupId");
                        String newName = msg.getData().getString("name");
                        int index = -1;
                        boolean have = false;
                        // Scans the whole list without stopping, so if several entries share the
                        // id, the last one is renamed; no match leaves both the list and the view
                        // unchanged.
                        for(int i=0;i<activity.groups.size();i++){
                            if(activity.groups.get(i).getId().equals(groupId)){
                                index = i;
                                have = true;
                            }
                        }
                        if(have){
                            ReceivedMessageBodyBean group = activity.groups.get(index);
                            group.setName(newName);
                            activity.groups.set(index,group);
                            activity.groupAdapter.setGroups(activity.groups);
                            activity.groupAdapter.notifyDataSetChanged();
                        }
                        break;
                    case REFRESH_GROUPS_BY_MEMERS_CHANGE:  //重新加载群组列表
                        // The group id sent with this message is not read; the whole list is
                        // fetched again.
                        activity.loadGroups();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 群申请，未读数更新
     */
    @UIEventHandler(UIEventType.GetUnReadGroupApply)
    public void eventOnGetUnReadGroupApplyRequest(UIEvent event) {
        // Expects an Integer under "unReadCount" and shows it as a badge on the group-request
        // header.
        int count = (Integer) event.getData("unReadCount");
        ContactHelper.showUnreadBadge(count, unreadCountView);
    }

    /**
     * 处理退出群组消息
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String groupId = (String) event.getData("groupId");
        // Posts the id as msg.obj for the delete case, so the list is changed on the handler's
        // thread.
        Message message = handler.obtainMessage(GroupListHandler.REFRESH_GROUPS_BY_GROUP_DEL,groupId);
        handler.sendMessage(message);
    }

    /**
     * 处理群名称变动消息
     */
    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent event) {
        String groupId = (String)event.getData("groupId");
        String newName = (String)event.getData("group_new_name");
        // An empty or missing new name posts nothing, so the list keeps the old name.
        if(!TextUtils.isEmpty(newName)) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("name", newName);
            data.putString("groupId", groupId);
            message.setData(data);
            message.what = GroupListHandler.REFRESH_GROUPS_BY_GROUP_NAME_CHANGE;
            handler.sendMessage(message);
        }
    }

    /**
     * 处理群成员变动消息
     */
    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent event) {
        String groupId = (String)event.getData("groupId");
        Message message = handler.obtainMessage(GroupListHandler.REFRESH_GROUPS_BY_MEMERS_CHANGE,groupId);
        handler.sendMessage(message);
    }

}
