/*
 * Shows the recent conversations with public accounts and keeps them current while the screen is
 * open. Rows live in a map keyed by target id plus message type. The map is filled first from the
 * local database and then merged with a server fetch. UI event handlers add, update, rename or
 * remove entries. Each change re-sorts the map through ConversationSorter, and the sorted entries
 * go to the adapter. A chat-start subscription is sent on creation and a chat-end one on destroy,
 * both tagged with accountType; the map and sorted list are static, so every instance of the
 * activity shares them.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.MessageBeanParser;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.MessageListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.vo.RecentChatVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对公动态列表
 */
public class OfficialAccountsDynamicListActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private ListView listView;
    private MessageListAdapter adapter;

    // 消息列表对应的数据结构
    private static ConcurrentHashMap<String, ReceivedMessageBodyBean> recentMessages;
    /**
     * Sorted snapshot of the map's entries that the adapter shows; refreshList(false) reuses it
     * without re-sorting, so it must be set before any handler runs.
     */
    private static List<Map.Entry<String, ReceivedMessageBodyBean>> sortedMessages;

    /**
     * Used both as the subscription id for the start/end topics and as the aggregate conversation
     * id that is marked read on entry and on back.
     */
    private String accountType = "public_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_accounts_dynamic_list);
        initViews();
        initListeners();
        initData();
        // Runs after initData, so the aggregate public-account conversation is marked read only
        // once the list is loaded and the subscription is sent.
        ConversationSorter.markConversationRead(accountType, "public_account");
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.mListView);
    }

    /**
     * 初始化事件监听器
     */
    public void initListeners() {
        // The title-bar back marks the aggregate conversation read again before finishing, so
        // messages that arrived while the screen was open are covered too.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回，清除
                ConversationSorter.markConversationRead(accountType, "public_account");
                finish();
            }
        });

        //快速滑动时暂停加载图片
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /** 初始化数据 **/
    public void initData() {
        // The adapter is created before the map is filled because both loadRecentChats and the
        // network callback call adapter.setItems.
        subscribeChatStart();
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        // 初始化最近消息列表
        recentMessages = new ConcurrentHashMap<>(30);
        // The static map is replaced here on every creation, so entries from an earlier instance
        // are dropped; it must exist before either load, since both merge into it.
        loadRecentChats();
        loadOfficialAccounts();
    }

    /**
     * 从DB中获取最近消息的会话
     */
    public void loadRecentChats() {
        // The database pass runs first and synchronously, so the list shows stored conversations
        // right away, before the network reply arrives.
        List<RecentChatVO> recentChatVOs = SnapDBManager.getInstance(getApplicationContext()).getPublicAccountRecentChats();
        List<ReceivedMessageBodyBean> converged = new ArrayList<>();
        // 转置为消息模式数据列表
        convertRecentChats(converged, recentChatVOs);
        // 将DB中取出的数据合入消息列表
        MessageUtils.mergeMessages(recentMessages, converged);
        // 排序后刷新列表
        sortedMessages = ConversationSorter.sortConversationsByTop(recentMessages);
        adapter.setItems(sortedMessages);
        adapter.notifyDataSetChanged();
    }

    /** 获取最近对公(联系人)  **/
    public void loadOfficialAccounts() {
        // With no network the method returns silently, and only the database rows from
        // loadRecentChats stay on screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String requestUrl = ImUrls.getWebImRoot() + "panel-recent-public-account";

        RequestParams params = new RequestParams();
        params.put("isWebFlag", "1");

        RequestHelper.getHandle(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                super.onSuccess(statusCode, json);
                // A missing "code" yields -1, so an answer without a code is treated like a
                // failure and changes nothing.
                int code = JsonUtils.getInt(json, "code", -1);
                JsonUtils.getString(json, "msg");
                if (code == 0) {
                    JSONArray data = JsonUtils.getJSONArray(json, "data");
                    if (data != null) {
                        List<ReceivedMessageBodyBean> list = new ArrayList<>();

                        for (int i = 0; i < data.length(); i++) {
                            try {
                                ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
                                // Each array item is parsed on its own; an item that throws
                                // JSONException is logged and skipped, and the rest are still
                                // merged.
                                MessageBeanParser.parse(bean, new ReceivedMessageBaseBean(), (JSONObject) data.get(i));
                                // Copies the server's chat time into the time field, which is the
                                // same field convertRecentChats fills for database rows, so both
                                // sources carry their time in one place.
                                bean.setTime(bean.getChatTime());
                                list.add(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The fetched rows are handed to saveRecentChats before the merge, and the
                        // in-memory map is then updated with the same list.
                        MessageUtils.saveRecentChats(list);
                        // 将获取到的数据合入消息列表
                        MessageUtils.mergeMessages(recentMessages, list);
                        sortedMessages = ConversationSorter.sortConversationsByTop(recentMessages);
                        adapter.setItems(sortedMessages);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure nothing is shown or changed; the list keeps whatever the database
                // pass produced.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 版内新消息通知处理
     */
    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecent(UIEvent event) {
        refreshList(true);
    }

    /**
     * 关注状态变化，取消关注时移除
     */
    @UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
    public void eventOnOfficailAccountsFollowStatus(UIEvent event) {
        String id = event.getString("id");
        String followStatus = event.getString("OFFICIAL_ACCOUNT_FOLLOW_STATUS");
        // Builds the same key form used in eventOnReceivedMsg, for example id "abc" gives
        // "abcpublic_account_1".
        String targetId = id + "public_account_1";
        // Only the status "0" removes the row; any other value, including null, leaves the list as
        // it is.
        if ("0".equals(followStatus)) {
            recentMessages.remove(targetId);
            refreshList(true);
        }
    }

    /**
     * 修改对公群名
     */
    @UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
    public void eventOnOfficailAccountsRename(UIEvent event) {
        String id = event.getString("id");
        String officialAccountName = event.getString("OFFICIAL_ACCOUNT_NAME");
        String targetId = id + "public_account_1";
        // Renames apply only to accounts already in the list; an unknown id is ignored and no
        // refresh happens.
        if (recentMessages.containsKey(targetId)) {
            ReceivedMessageBodyBean bodyBean = recentMessages.get(targetId);
            bodyBean.setName(officialAccountName);
            bodyBean.setRecipientName(officialAccountName);
            refreshList(true);
        }
    }

    /**
     * 清除最近会话
     */
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");
        // Only single public-account conversations are handled here, and other message types
        // return at once.
        if (!"public_account_1".equals(messageType)) {
            return;
        }
        String id = targetId + messageType;
        recentMessages.remove(id);
        refreshList(true);
        // When the last row is gone, ClearChatRecent is re-broadcast for the aggregate
        // "public_account" entry. Its messageType is "public_account", not "public_account_1", so
        // this same handler returns at the check above instead of looping.
        if (recentMessages.isEmpty()) {
            UIEvent uiEvent = new UIEvent();
            uiEvent.setType(UIEventType.ClearChatRecent);
            uiEvent.putData("targetId", "public_account");
            uiEvent.putData("messageType", "public_account");
            UIEventManager.getInstance().broadcast(uiEvent);
        }
    }

    /**
     * 收到对公号消息
     */
    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        String chatterId = (String) event.getData("targetUserId");
        String msgType = (String) event.getData("message_type");
        ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) event.getData("message");
        // Null messages and messages of any other type are ignored, so only "public_account_1"
        // traffic reaches the map.
        if (bean == null || !"public_account_1".equals(bean.getType())) {
            return;
        }

        String chatType = bean.getType();
        String key = chatterId + chatType;
        //刷新List
        Boolean needSort = true;
        // First message from this account: a new row is built. Its unread count is 0 if the user
        // is in that chat right now (same sender and type as ImHelper's current chat), otherwise
        // 1. Self-sent messages leave the count at the bean's default.
        if (!recentMessages.containsKey(key)) {
            ReceivedMessageBodyBean chatBody = new ReceivedMessageBodyBean();
            chatBody.setSecurityFlag(bean.getSecurityFlag());
            chatBody.setType(chatType);
            chatBody.setUserId(chatterId);
            chatBody.setName(bean.getName());
            chatBody.setMessage(bean.getMessage());
            chatBody.setAvatar(bean.getAvatar());
            chatBody.setTime(bean.getTime());

            // 未读消息数
            if (!MessageUtils.isSelfSent(bean)) {
                if (ImHelper.currentChatId.equals(bean.getSender())
                        && ImHelper.currentChatType.equals(bean.getType())) {
                    chatBody.setNewMsgCtr(0);
                } else {
                    chatBody.setNewMsgCtr(1);
                }
            }
            recentMessages.put(key, chatBody);
            // 数据发生变化,需要重新排序
            needSort = true;
        } else {
            // Existing row: message, time and avatar are overwritten, the local send status is
            // reset to 0, and the unread count goes up by one unless that chat is currently open.
            ReceivedMessageBodyBean chatBody = recentMessages.get(key);
            chatBody.setMessage(bean.getMessage());
            chatBody.setSenderName(bean.getSenderName());
            chatBody.setTime(bean.getTime());
            chatBody.setLocalMsgStatus(0);
            bean.setType(chatBody.getType());
            chatBody.setAvatar(bean.getAvatar());
            chatBody.setName(bean.getName());

            // 非自己发送的消息
            if (!MessageUtils.isSelfSent(bean)) {
                // 是否在聊天页
                if (ImHelper.currentChatId.equals(bean.getSender())
                        && ImHelper.currentChatType.equals(bean.getType())) {
                    chatBody.setNewMsgCtr(0);
                } else {
                    chatBody.setNewMsgCtr(chatBody.getNewMsgCtr() + 1);
                }
                // For messages from others, the row name is replaced by the sender's name, which
                // overrides the name set just above.
                chatBody.setName(bean.getSenderName());
            }
            // 判断当前的数据行是否需要进行排序
            // 如果数据行不是第一行，则需要进行排序

            if (sortedMessages != null && sortedMessages.size() > 0) {
                String firstKey = sortedMessages.get(0).getKey();

                // 当前行为最新的记录，不需要排序
                needSort = false;

                if (!key.equals(firstKey)) {
                    needSort = true;
                }
            }
        }

        refreshList(needSort);
    }

    /**
     * 刷新整个列表
     */
    public void refreshList(boolean needSort) {
        // Without a sort, the previous order is handed to the adapter again and only a redraw is
        // requested.
        if (needSort) {
            sortedMessages = ConversationSorter.sortConversationsByTop(recentMessages);
        }
        adapter.setItems(sortedMessages);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each stored RecentChatVO into a message bean with the same fields the network path
     * fills, so both sources can be merged into one map.
     */
    private void convertRecentChats(List<ReceivedMessageBodyBean> destChats,
                                    List<RecentChatVO> srcChats) {
        for (RecentChatVO recentChatVO : srcChats) {
            ReceivedMessageBodyBean recentChatRecord = new ReceivedMessageBodyBean();

            recentChatRecord.setUserId(recentChatVO.getTargetId());
            recentChatRecord.setName(recentChatVO.getTargetName());
            recentChatRecord.getMessage().setMsg(recentChatVO.getMessage());
            recentChatRecord.setTime(recentChatVO.getTime());
            recentChatRecord.setType(recentChatVO.getMsgType());
            recentChatRecord.setNewMsgCtr(recentChatVO.getNewMsgCount());
            recentChatRecord.setDiscussionGroupId(recentChatVO.getDiscussionGroupId());
            recentChatRecord.setCreatorId(recentChatVO.getCreatorId());
            recentChatRecord.setDept(recentChatVO.getDept());
            recentChatRecord.setLocalMsgStatus(recentChatVO.getLocalSendState());
            // Sender and sender name are copied from the target's id and name, since the stored
            // record carries no separate sender.
            recentChatRecord.setSender(recentChatRecord.getUserId());
            recentChatRecord.setSenderName(recentChatRecord.getName());
            recentChatRecord.setAvatar(recentChatVO.getAvatar());
            recentChatRecord.setTopTime(recentChatVO.getTopTime());
            recentChatRecord.setTopFlag(recentChatVO.getTopFlag());

            destChats.add(recentChatRecord);
        }
    }

    @Override
    protected void onDestroy() {
        // The chat-end subscription is sent before the base class tears down the activity.
        subscribeChatEnd();
        super.onDestroy();
    }

    /**
     * 发送开始会话消息
     */
    private void subscribeChatStart() {

        List<String> ids = new ArrayList<String>();
        ids.add(accountType);

        // Subscribes with accountType as the single id. The listener's topic is the start topic
        // plus accountType, and the first string message removes that subscription, so it acts
        // once. Group-list replies are ignored.
        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), ids, new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + accountType;
            }

            @Override
            public void onMessage(String msg) {
                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_GROUP_CHAT_START, accountType);
            }

            @Override
            public void onMessage(GroupListResponse groupResponse) {
            }
        });
    }

    /**
     * 发送结束会话消息
     */
    private void subscribeChatEnd() {
        List<String> ids = new ArrayList<String>();
        ids.add(accountType);

        // Same one-shot pattern as subscribeChatStart, but for the chat-end topic; the first
        // string reply removes the subscription.
        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), ids, new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + accountType;
            }

            @Override
            public void onMessage(String msg) {
                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_GROUP_CHAT_END, accountType);
            }

            @Override
            public void onMessage(GroupListResponse groupResponse) {
            }
        });
    }
}
