/*
 * Shows one chat with a single micro-app target, paging history out of the local database and
 * falling back to server history once the database returns fewer than 20 rows. onCreate runs
 * initViews, setListeners and initData in that order, and initData reads the target from the
 * intent, announces the chat start, binds a fresh adapter and starts the first load. The loaders
 * never touch the list views directly: they fill the shared messageList and post a code to the
 * handler built in initChatView. Code 0 replaces the list, 1 prepends an older page, 2 appends one
 * message and 10 resets and reloads. Case 0 and case 1 then move the paging cursors lastLoadTime
 * and timeTag to the first message after sorting, and the next pull reads from there.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.adapter.ChatMessageAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.views.ptr.RefreshHeaderView;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroAppChatActivity extends BaseChatActivity {

    private ListView messageListView2;
    private PtrFrameLayout pullRefreshLayout;

    private String targetUserId = "";
    private String targetUserName = "";
    private String officialAccountsAvatar = "";
    /**
     * Fixed chat type returned by getMessageType; it scopes the database queries, the
     * incoming-event filters and isMessageSelectable.
     */
    private String messageType="micro_app_msg";

    private boolean loadingFlag = false;

    /**
     * Built lazily by getClearChatDialog so one dialog instance is reused across taps.
     */
    protected ConfirmDialog clearChatDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_app_chat);
        initViews();
        setListeners();
        initData();

        // Runs after initData because targetUserId is still the empty default until initData reads
        // the intent.
        ConversationSorter.markConversationRead(getTargetId(),getMessageType());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initData would keep reading the extras of the intent that first
        // created the activity.
        setIntent(intent);

        // Resets the paging cursor so the reload starts from the first page instead of continuing
        // below the previous conversation's oldest loaded message.
        lastLoadTime = 0;

        initData();

    }


    public void initViews() {
        titleBar = (SnapTitleBar)findViewById(R.id.title_bar);
        messageListView2 = (ListView) findViewById(R.id.mListView);
        messageListView2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }


    public void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the conversation read on the title-bar back button as well as on open.
                ConversationSorter.markConversationRead(getTargetId(),getMessageType());

                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button is shown only once the list holds messages (cases 0 and
                // incoming events) and is hidden by onEmptyMessages, so the clear dialog is
                // reachable only for a non-empty chat.
                getClearChatDialog().show();
            }
        });

        pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        pullRefreshLayout.setResistance(1.7f);
        pullRefreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        pullRefreshLayout.setDurationToClose(200);
        pullRefreshLayout.setDurationToCloseHeader(300);
        pullRefreshLayout.setPullToRefresh(false);
        pullRefreshLayout.setKeepHeaderWhenRefresh(true);

        RefreshHeaderView refreshHeader = new RefreshHeaderView(this);
        pullRefreshLayout.setHeaderView(refreshHeader);
        // The header is registered both as the visible view and as a UI handler so it follows the
        // pull and refresh states.
        pullRefreshLayout.addPtrUIHandler(refreshHeader);
        // Pulling down loads older messages. Once local storage has run short
        // (localHistoryExhausted), each pull goes straight to server history instead of the
        // database.
        pullRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                //获取更多消息
                if (localHistoryExhausted) {
                    fetchOlderHistory();
                } else {
                    loadMoreMessages();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }


    public void initData() {
        // getStringExtra returns null for an absent key, which replaces the empty-string defaults
        // of these fields.
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        officialAccountsAvatar = getIntent().getStringExtra("officail_accounts_avatar");

        titleBar.setTitle(targetUserName);

        showConnectingTitle();

        subscribeChatStart();

        // A new adapter is made on every initData call (create, new intent, code 10), so no rows
        // from an earlier load stay in the adapter.
        chatAdapter = new ChatMessageAdapter(this, cachedMessages,targetUserId,"micro_app_msg");

        messageListView2.setAdapter(chatAdapter);

        loadInitialMessages();
    }

    /**
     * Ok sends a request for this target and type and shows a loading state until the callback.
     * Success only hides the clear button and toasts; the list is reloaded when a ClearChatLog
     * event for this target and type reaches eventOnClearChatLog.
     */
    public ConfirmDialog getClearChatDialog() {
        if(clearChatDialog == null) {
            clearChatDialog = new ConfirmDialog(getActivity());
            clearChatDialog.setMessage(R.string.confirm_clear_chatlog);
            clearChatDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLoading();

                    ImMessageSender.getInstance().sendWithCallback(targetUserId, "micro_app_msg", new ImCallback() {
                        @Override
                        public void onSuccess(Object data) {

                            hideLoading();

                            onEmptyMessages();

                            ToastUtils.showToastRes(getActivity(), R.string.clear_chat_log_success);
                        }

                        @Override
                        public void onFailure(int code, String message) {

                            hideLoading();

                            ToastUtils.showToastOnUiThread(getActivity(), message);
                        }
                    });
                }
            });
        }
        return clearChatDialog;
    }

    @Override
    protected void onDestroy() {

        // Resets the global current-chat markers before the chat-end announcement and before the
        // base class tears down.
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";

        sendChatEnd();

        super.onDestroy();
    }

    /**
     * Reads one page of local rows for this target and type below lastLoadTime. Fewer than 20 rows
     * (for example 12) means local history is used up, so server history is requested. 20 or more
     * rows are shown from the database alone. Every branch ends by posting code 0, which replaces
     * the whole list.
     */
    public void loadInitialMessages() {
        // 每次进来先加载本地的数据
        List<MessageVO> localMessages = SnapDBManager.getInstance(getApplicationContext()).getMessages(targetUserId, getMessageType(),
                lastLoadTime);

        if (localMessages.size() < 20) {// 需要漫游

            localHistoryExhausted = true;

            final List<ReceivedMessageBodyBean> converted = parseMessageList(localMessages);

            Collections.sort(converted);

            if(converted.size()>0) {
                // The first row after sorting becomes the server cursor. With no local rows at all
                // the cursor is the literal "now".
                timeTag = String.valueOf(converted.get(0).getTime());
            } else {
                timeTag = "now";
            }

            // Offline, only the local rows are shown, copied into the existing messageList rather
            // than replacing the reference.
            if(!ImHelper.isConnected()) {

                messageList.clear();

                messageList.addAll(converted);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);

                return;
            }

            final Map<String,String> params = new HashMap<String, String>();
            params.put("id",getTargetId());
            params.put("cursor",timeTag);
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImMessageListener() {
                @Override
                public String getTopic() {
                    return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params);
                }

                @Override
                public void onMessage(GroupListResponse groupListResponse) {
                    // The listener may receive responses for other history requests; only the one
                    // whose key matches this topic filled with this id and cursor is handled.
                    if(groupListResponse.getKey().equals(DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params))){
                        try {
                            // Server rows are saved to the database one by one. The local rows are
                            // appended after them so both reach the handler in one list.
                            messageList = groupListResponse.getData().getDatas();
                            // 保存到数据库中
                            for(ReceivedMessageBodyBean msg:messageList) {
                                ImMessageSender.getInstance().saveMessage(msg,getMessageType(),false);
                            }

                            messageList.addAll(converted);

                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);

                            // The request is one-shot, so the subscription is dropped after the
                            // first matching response.
                            ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });

        } else {
            messageList = parseMessageList(localMessages);
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Announces to the server that a chat with this target has started. The listener key is the
     * topic plus the target id. On error it falls back to removeSubscriptionWithSuffix with the same
     * target.
     */
    private void subscribeChatStart(){

        List<String> ids = new ArrayList<String>();
        ids.add(targetUserId);

        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_CHAT_START.getTopicStr(), ids, new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId;
            }

            @Override
            public void onMessage(GroupListResponse groupListResponse) {

            }

            @Override
            public void onError(String error) {

                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_START,targetUserId);
            }
        });
    }

    /**
     * Mirrors subscribeChatStart with the end topic: it announces that the chat with this target
     * ended and keys the listener on topic plus target id. On error it removes that subscription
     * by suffix.
     */
    private void sendChatEnd(){

        List<String> ids = new ArrayList<String>();
        ids.add(targetUserId);
        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_CHAT_END.getTopicStr(), ids, new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetUserId;
            }

            @Override
            public void onMessage(GroupListResponse groupListResponse) {

            }

            @Override
            public void onError(String error) {

                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_CHAT_END,targetUserId);
            }
        });

    }

    /**
     * Accepts only events whose sender id and type both match this chat; TextUtils.equals treats
     * two nulls as equal and one null as unequal. The message is appended to the adapter directly,
     * not through the handler, and the clear button is shown because the list is now non-empty.
     */
    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        String msgFromId = (String)event.getData("targetUserId");
        String messageType = (String)event.getData("message_type");

        if(TextUtils.equals(msgFromId, getTargetId()) && TextUtils.equals(messageType,getMessageType())) {
            ReceivedMessageBodyBean msgVo = (ReceivedMessageBodyBean)event.getData("message");
            if(null != msgVo) {
                chatAdapter.addMessage(msgVo);

                if(titleBar != null) {
                    titleBar.showRightLayout();
                }
            }
        }

    }

    /**
     * All list updates pass through this handler, keyed by msg.what.
     */
    @Override
    protected void initChatView() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10:
                    {
                        // Reset path: empties the adapter and the cursor, then repeats the whole
                        // initData sequence, including a new adapter and a new chat-start
                        // announcement.
                        chatAdapter.getMessages().clear();

                        lastLoadTime = 0;

                        initData();
                    }
                    // initData posts code 0 once the reloaded list is ready
                    break;

                    case 0:
                    {

                        // Replaces all adapter rows with messageList. The sort runs after the add,
                        // so it only decides which element feeds lastLoadTime and timeTag.
                        chatAdapter.getMessages().clear();
                        chatAdapter.addMessages(messageList);

                        Collections.sort(messageList);

                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0).getTime());
                            if(titleBar != null) {
                                titleBar.showRightLayout();
                            }
                        } else {
                            onEmptyMessages();
                        }

                        // scrollToTop picks the first row; otherwise the last row is selected so
                        // the newest messages are visible.
                        if (scrollToTop) {
                            messageListView2.setSelection(0);
                        } else {
                            messageListView2.setSelection(messageListView2.getCount() - 1);
                        }
                    }
                    break;

                    case 1:
                    {
                        // Adds the older page to the existing rows and updates both cursors from
                        // the page's first element after sorting.
                        chatAdapter.addMessages(messageList);

                        Collections.sort(messageList);

                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0).getTime());
                        }

                        // Closes the pull header. The exception paths in the loaders call endPull
                        // instead, because this case is never reached there.
                        pullRefreshLayout.refreshComplete();

                        // The expression reduces to messageList.size() - 1. For example, with 45
                        // rows in the list and 20 just loaded: 45 - (45 - 20) - 1 = 19.
                        int targetPos = messageListView2.getCount() - (messageListView2.getCount() - messageList.size()) - 1;

                        messageListView2.setSelection(targetPos);

                    }
                    break;

                    case 2:
                    {
                        // Appends one message passed in msg.obj and keeps the view at the bottom.
                        ReceivedMessageBodyBean msgVo = (ReceivedMessageBodyBean) msg.obj;
                        chatAdapter.addMessage(msgVo);
                        messageListView2.setSelection(messageListView2.getCount() - 1);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Paging step for a pull while localHistoryExhausted is still false, posting code 1 instead of
     * code 0. Unlike loadInitialMessages, timeTag keeps its previous value when there are no local
     * rows.
     */
    public void loadMoreMessages() {
        List<MessageVO> localMessages = SnapDBManager.getInstance(getApplicationContext()).getMessages(targetUserId, getMessageType(),
                lastLoadTime);

        if (localMessages.size() < 20) {// 需要漫游

            localHistoryExhausted = true;

            final List<ReceivedMessageBodyBean> converted = parseMessageList(localMessages);
            Collections.sort(converted);
            if(converted.size()>0) {
                timeTag = String.valueOf(converted.get(0).getTime());
            }

            if(!ImHelper.isConnected()) {
                // Offline, the short local page is shown as is and no server request is made.
                messageList = parseMessageList(localMessages);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                return;
            }

            final Map<String,String> params = new HashMap<String, String>();
            params.put("id",targetUserId);
            params.put("cursor",timeTag);
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImMessageListener() {
                @Override
                public String getTopic() {
                    return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params);
                }

                @Override
                public void onMessage(GroupListResponse groupListResponse) {
                    if(groupListResponse.getKey().equals(DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params))){
                        try {
                            messageList = groupListResponse.getData().getDatas();

                            Collections.sort(messageList);

                            // 保存到数据库中
                            for(ReceivedMessageBodyBean msg:messageList) {
                                // Each server row is stamped with this chat's type before saving,
                                // so later database reads and isMessageSelectable, which both
                                // filter on type, match it.
                                msg.setType(getMessageType());
                                ImMessageSender.getInstance().saveMessage(msg,getMessageType(),false);
                            }

                            messageList.addAll(converted);

                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);

                            ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);

                        }catch (Exception e) {
                            e.printStackTrace();
                            // The pull header would otherwise stay open, because code 1, which
                            // completes the refresh, is not posted on this path.
                            endPull(pullRefreshLayout);
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });

        } else if (localMessages.size() == 20) {
            messageList = parseMessageList(localMessages);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Used for every pull once localHistoryExhausted is set. It fetches server rows older than
     * timeTag and does not merge any local rows.
     */
    private void fetchOlderHistory() {
        final Map<String,String> params = new HashMap<String, String>();
        params.put("id",targetUserId);
        params.put("cursor",timeTag);
        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImMessageListener() {
            @Override
            public String getTopic() {
                return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params);
            }

            @Override
            public void onMessage(GroupListResponse groupListResponse) {
                if(groupListResponse.getKey().equals(DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),params))){
                    try {
                        messageList = groupListResponse.getData().getDatas();

                        // 保存到数据库中
                        for(ReceivedMessageBodyBean msg:messageList) {
                            // The first setType is overwritten by the later "micro_app_msg". Net
                            // effect: the row's type is "micro_app_msg", its recipient fields copy
                            // the sender's, and it is saved under the inner message's type.
                            msg.setType(msg.getMessage().getType());
                            msg.setRecipient(msg.getSender());
                            msg.setRecipientName(msg.getSenderName());
                            msg.setType("micro_app_msg");
                            ImMessageSender.getInstance().saveMessage(msg,msg.getMessage().getType(),false);
                        }

                        // Posts only server rows; case 1 sorts them and moves timeTag to the first
                        // one for the next pull.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);

                    }catch (Exception e) {
                        e.printStackTrace();
                        endPull(pullRefreshLayout);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * A message belongs here when its type matches and the target is either the sender or the
     * recipient. For example, a micro_app_msg sent by the target qualifies, while one between two
     * other ids does not.
     */
    @Override
    protected boolean isMessageSelectable(ReceivedMessageBodyBean msg) {

        return CommonUtils.isEqual(msg.getType(),getMessageType()) &&
                (CommonUtils.isEqual(targetUserId, msg.getSender())
                || CommonUtils.isEqual(msg.getRecipient(), targetUserId));
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public String getTargetId() {
        return targetUserId;
    }

    @Override
    public String getChatTitle() {
        return targetUserName;
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {

        String targetId = event.getString("targetId");
        String type = event.getString("messageType");

        if(CommonUtils.isEqual(targetId,targetUserId)
                && CommonUtils.isEqual(type,getMessageType())) {
            // Goes through the handler so the reset runs alongside the other list updates rather
            // than inside the event callback.
            handler.sendEmptyMessage(10);
        }

    }

    /**
     * Called from code 0 when the loaded list is empty and after a successful clear.
     */
    @Override
    protected void onEmptyMessages() {
        //删除或清空会话后，隐藏右边按钮
        if(titleBar != null){
            titleBar.hideRightLayout();
        }
    }

}
