/*
 * Runs a chat screen for one official account, whose id, name, avatar, type and history flag come
 * from the launching intent. Startup reads those extras, opens a chat-start subscription, binds an
 * adapter and loads the newest page from the local database, topping it up from the server when
 * fewer than 20 rows exist locally. Loaders never touch views directly: they fill the shared
 * messageList and post a code to the handler built in initChatView, which rebuilds or extends the
 * adapter and moves lastLoadTime and timeTag to the earliest loaded message. Pull-to-refresh pages
 * further back, first through local storage and then through the server once local history is
 * exhausted, and incoming message events append live rows.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.im.Constant;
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
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.NetworkUtils;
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

/***
 * 公众号聊天
 */
public class OfficialAccountsChatActivity extends BaseChatActivity {
    /* 聊天消息列表 */
    private ListView listView;
    /* 公众号Id */
    private String targetUserId = "";
    /* 公众号名称 */
    private String targetUserName = "";
    /* 公众号头像 */
    private String avatarUrl = "";
    /* 公众号类型 */
    private String accountType = "";
    /* 历史标志 */
    private boolean historyFlag = false;
    /* 下拉刷新组件 */
    private PtrFrameLayout refreshLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these calls matters: the layout must be set before initViews looks up the
        // title bar and list, initListeners needs the title bar, and initChat comes last because
        // it reads the intent and fills the list.
        setContentView(R.layout.activity_officail_accounts_chat);
        initViews();
        initListeners();
        initChat();
        /*  清理该聊天未读数 */
        ConversationSorter.markConversationRead(getTargetId(), getMessageType());
    }

    /***
     * 设置activity的intent
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so that initChat reads the new account's extras
        // through getIntent. Resetting lastLoadTime to zero makes the local query start again from
        // the newest messages instead of continuing below the previous account's oldest loaded
        // time.
        setIntent(intent);
        lastLoadTime =0 ;
        initChat();
    }

    /***
     * 初始化控件
     */
    public void initViews() {
        // titleBar is assigned here and used by both initListeners and initChat, so this method
        // has to run before either of them.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.mListView);
        /* 去掉滑动时的蓝色阴影 */
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout2 = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }

    /***
     * 设置事件
     */
    public void initListeners() {
        /* 左上角点击事件 */
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*  清理该聊天未读数 */
                ConversationSorter.markConversationRead(getTargetId(), getMessageType());
                finish();
            }
        });
        /* 右上角点击事件 */
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 跳转到公众号详细页 */
                OfficialAccountDetailActivity.start(getActivity(), getTargetId());
            }
        });
        /* 设置下拉刷新的属性 */
        refreshLayout2 = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        refreshLayout2.setResistance(1.7F);// 阻力
        refreshLayout2.setRatioOfHeaderHeightToRefresh(1.2F);
        refreshLayout2.setDurationToClose(200);
        refreshLayout2.setDurationToCloseHeader(300);
        refreshLayout2.setPullToRefresh(false);
        // The header stays visible while a load runs. It is closed by refreshComplete in handler
        // code 1, or by endPull when a server load fails.
        refreshLayout2.setKeepHeaderWhenRefresh(true);
        RefreshHeaderView refreshHeader = new RefreshHeaderView(this);
        refreshLayout2.setHeaderView(refreshHeader);
        refreshLayout2.addPtrUIHandler(refreshHeader);
        /* 刷新监听 */
        refreshLayout2.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Once a local query has returned fewer than 20 rows, the next pull goes straight
                // to the server with the current timeTag cursor. Until then, older pages come from
                // the local database, starting below lastLoadTime.
                if (localHistoryExhausted) {
                    loadGroupHistory();
                } else {
                    loadMoreHistory();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // The decision is left to PtrUtils, so a load starts only when it reports that the
                // content can be pulled down.
                return PtrUtils.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });
    }

    /***
     * 初始化Chat
     */
    public void initChat() {
        // The dialog only informs the user. Initialization continues without a network, so cached
        // local messages can still be shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorDialog(getString(R.string.network_error));
        }
        // Absent extras give null for the strings and false for historyFlag. targetUserId and
        // accountType drive the database query, the subscriptions and the event filtering below.
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        avatarUrl = getIntent().getStringExtra("officail_accounts_avatar");
        accountType = getIntent().getStringExtra("officail_accounts_type");
        historyFlag = getIntent().getBooleanExtra("officail_accounts_history_flag", false);
        titleBar.setTitle(targetUserName);
        /* 显示标题栏进度 */
        showConnectingTitle();

        // Each call opens a new chat-start subscription for the current targetUserId, including
        // calls from onNewIntent and from handler code 10.
        startChatSubscription();

        // A fresh adapter is built on every call, so rows from a previously shown account are not
        // carried over into the new list.
        chatAdapter = new ChatMessageAdapter(OfficialAccountsChatActivity.this, cachedMessages, targetUserId, accountType);
        listView.setAdapter(chatAdapter);
        /* 加载历史聊天消息 */
        loadHistory();
        EventTracker.trackEventWithParam("NEUSOFT_SUBSCRIBE_NUMBER",
                "subscribeNumberType", targetUserName
        );
    }

    @Override
    protected void onDestroy() {
        /* 设置当前聊天id为空 */
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
        /* 结束订阅 */
        endChatSubscription();
        // super.onDestroy runs last, after the chat-end subscription has been sent for the
        // still-set targetUserId.
        super.onDestroy();
    }

    /***
     * 加载聊天历史消息
     */
    public void loadHistory() {
        // lastLoadTime is the query bound. It is zero on the first load and after onNewIntent or
        // handler code 10; later it is the time of the earliest message shown.
        List<MessageVO> groupMessageList = SnapDBManager.getInstance(getApplicationContext()).getMessages(targetUserId, getMessageType(), lastLoadTime);
        /* 小于20条时从后台获取消息 */
        if (groupMessageList.size() < 20) {
            // Fewer than 20 local rows means the database cannot fill a page, so later pulls go to
            // the server.
            localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> tempMessageList = parseMessageList(groupMessageList);
            Collections.sort(tempMessageList);
            /* 取最早一条消息的时间 */
            if (tempMessageList.size() > 0) {
                // Example: 7 local rows whose earliest time is 1500 give timeTag "1500", and the
                // server is asked for history from that cursor. With no rows, the cursor is the
                // literal "now".
                timeTag = String.valueOf(tempMessageList.get(0).getTime());
            } else {
                timeTag = "now";
            }
            /* 离线情况处理 */
            if (!ImHelper.isConnected()) {
                // Offline, only the local rows are shown through handler code 0, and no server
                // request is made.
                messageList.clear();
                messageList.addAll(tempMessageList);
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
                return;
            }
            // 封装要传递的订阅参数
            final Map<String, String> params = new HashMap<>();
            /* 公众号id */
            params.put("id", getTargetId());
            // The same params map fills the topic template in getTopic and in the key check. A
            // response is therefore handled only when it was produced for this id and cursor.
            params.put("cursor", timeTag);
            /* 开始订阅聊天群接口 */
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImMessageListener() {
                @Override
                public String getTopic() {
                    return DateFormatter.formatTemplate(
                            Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessage(GroupListResponse bean) {
                    if (bean.getKey().equals(
                            DateFormatter.formatTemplate(
                                    Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                    params))) {
                        // Server rows are saved under the account's type, then the local rows are
                        // appended, so handler code 0 shows both. The one-shot subscription is
                        // then removed so later responses on this topic are not handled again.
                        try {
                            messageList = bean.getData().getDatas();
                            /* 消息列表插数据库中 */
                            for (ReceivedMessageBodyBean receivedMessageBodyBean : messageList) {
                                ImMessageSender.getInstance().saveMessage(receivedMessageBodyBean, getMessageType(), false);
                            }
                            //添加本地数据
                            messageList.addAll(tempMessageList);
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                            //取消群聊天信息订阅
                            ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                        } catch (Exception e21) {
                            e21.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            // With 20 or more local rows, only the local page is shown and localHistoryExhausted
            // keeps its value.
            messageList = parseMessageList(groupMessageList);
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    }


    /***
     * 开始聊天的订阅
     */
    private void startChatSubscription() {
        // Registers on the chat-start topic with the account id as the only id. Replies are
        // ignored.
        List<String> subscribeIds = new ArrayList<>();
        subscribeIds.add(targetUserId);
        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), subscribeIds, new ImMessageListener() {
            @Override
            public String getTopic() {
                // The topic string with the id appended matches the suffix used for removal in
                // onError.
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + targetUserId;
            }

            @Override
            public void onMessage(GroupListResponse bean) {
            }

            @Override
            public void onError(String error) {
                // On error, the start topic (account id as suffix) is unsubscribed.
                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_GROUP_CHAT_START, targetUserId);
            }
        });

    }

    /***
     * 结束聊天的订阅
     */
    private void endChatSubscription() {
        List<String> subscribeIds = new ArrayList<>();
        subscribeIds.add(targetUserId);
        // Uses the chat-end topic in the same way as startChatSubscription and is called from
        // onDestroy. Replies are ignored, and on error the subscription is removed by its id
        // suffix.
        ImProvider.getInstance().subscribeWithIds(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), subscribeIds, new ImMessageListener() {
            @Override
            public String getTopic() {
                return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + targetUserId;
            }

            @Override
            public void onMessage(GroupListResponse bean) {
            }

            @Override
            public void onError(String error) {
                ImProvider.getInstance().removeSubscriptionWithSuffix(Constant.Topic.MOBILE_GROUP_CHAT_END, targetUserId);
            }
        });

    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        /* 解析消息id */
        String chatId = (String) event.getData("targetUserId");
        String type = (String) event.getData("message_type");
        // TextUtils.equals treats two nulls as equal and a single null as unequal. An event
        // missing these data therefore matches only if this chat's id and type are null as well.
        if (TextUtils.equals(chatId, getTargetId()) && TextUtils.equals(type, getMessageType())) {
            ReceivedMessageBodyBean receivedMessageBodyBean = (ReceivedMessageBodyBean) event.getData("message");
            /* 增加并更新信息 */
            if (receivedMessageBodyBean != null) {
                // The adapter adds the row itself. No handler message is posted here, and the list
                // position is left unchanged.
                chatAdapter.addMessage(receivedMessageBodyBean);
            }
        }
    }

    @Override
    protected void initChatView() {
        // Handler codes: 0 replaces the adapter content with messageList, 1 adds an older page, 2
        // appends one message and scrolls to the end, and 10 resets and reruns initChat.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    /* 更新整个列表 */
                    case 10:
                        // Code 10 has no break. After clearing the adapter and rerunning initChat,
                        // it continues into code 0 with whatever messageList holds at that moment.
                        chatAdapter.getMessages().clear();
                        lastLoadTime = 0;
                        initChat();
                        // 继续执行首次加载刷新
                    case 0:
                        /* 首次加载刷新 */
                        chatAdapter.getMessages().clear();
                        // After sorting, the first element's time becomes lastLoadTime for the
                        // next local query and timeTag for the next server cursor.
                        chatAdapter.addMessages(messageList);
                        Collections.sort(messageList);
                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0).getTime());
                        }
                        /* 是否置顶 */
                        if (historyFlag) {
                            // historyFlag keeps the first row in view. Otherwise the view jumps to
                            // the newest message at the end.
                            listView.setSelection(0);
                        } else {
                            listView.setSelection(listView.getCount() - 1);
                        }
                        break;
                    /* 增加信息到列表中 */
                    case 2:
                        // msg.obj must hold a ReceivedMessageBodyBean, otherwise the cast throws.
                        ReceivedMessageBodyBean newMessage = (ReceivedMessageBodyBean) msg.obj;
                        chatAdapter.addMessage(newMessage);
                        //滚动到末尾
                        listView.setSelection(listView.getCount() - 1);
                        break;
                    // 加载更多历史信息
                    case 1:
                        chatAdapter.addMessages(messageList);
                        Collections.sort(messageList);
                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0).getTime());
                        }
                        // refreshComplete closes the pull header that was kept open during the
                        // load.
                        refreshLayout2.refreshComplete();
                        // The expression reduces to messageList.size() - 1. With 45 rows in the
                        // list and a page of 20, it gives 45 - 25 - 1 = 19.
                        listView.setSelection(listView.getCount() - (listView.getCount() - messageList.size()) - 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 加载更多历史数据
     */
    public void loadMoreHistory() {
        // This is the same local query as in loadHistory, bounded by the lastLoadTime left by the
        // previous handler update.
        List<MessageVO> groupMessageList = SnapDBManager.getInstance(getApplicationContext()).getMessages(targetUserId, getMessageType(), lastLoadTime);
        /* 本地数据少于加载最大数据 */
        if (groupMessageList.size() < 20) {
            // Below 20 rows, local history is marked exhausted. timeTag changes only when rows
            // exist, so with none it keeps the previous cursor rather than "now".
            localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> tempMessageList = parseMessageList(groupMessageList);
            Collections.sort(tempMessageList);
            /* 取最早一条消息的时间 */
            if (tempMessageList.size() > 0) {
                timeTag = String.valueOf(tempMessageList.get(0).getTime());
            }
            /* 离线情况处理 */
            if (!ImHelper.isConnected()) {
                // Offline, the local rows go to handler code 1 directly.
                messageList = parseMessageList(groupMessageList);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                return;
            }
            /* 公众号id */
            final Map<String, String> params = new HashMap<>();
            // This path uses the chat-history topic, unlike loadHistory and loadGroupHistory,
            // which use the group-history topic.
            params.put("id", targetUserId);
            params.put("cursor", timeTag);
            /* 订阅聊天信息 */
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params, new ImMessageListener() {
                @Override
                public String getTopic() {
                    return DateFormatter.formatTemplate(
                            Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                }

                @Override
                public void onMessage(GroupListResponse bean) {
                    if (bean.getKey().equals(
                            DateFormatter.formatTemplate(
                                    Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                                    params))) {
                        try {
                            // Each server row is stamped with this account's type before saving.
                            // The local rows are then appended, and code 1 shows them all. On a
                            // parse failure or an error reply, endPull closes the pull header;
                            // onError also removes the subscription.
                            messageList = bean.getData().getDatas();
                            Collections.sort(messageList);
                            /* 消息列表插数据库中 */
                            for (ReceivedMessageBodyBean receivedMessageBodyBean : messageList) {
                                receivedMessageBodyBean.setType(getMessageType());
                                ImMessageSender.getInstance().saveMessage(receivedMessageBodyBean, getMessageType(), false);

                            }
                            /* 添加本地数据 */
                            messageList.addAll(tempMessageList);
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            //取消群聊天信息订阅
                            ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            endPull(refreshLayout2);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_CHAT_HISTORY, params);
                    endPull(refreshLayout2);
                }
            });
        } else if (groupMessageList.size() == 20) {
            /* 本地数据满足请求条数 */
            messageList = parseMessageList(groupMessageList);
            // This branch is taken when the local query returns exactly 20 rows; those rows alone
            // become the next page.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /***
     * 加载聊天组历史消息
     */
    private void loadGroupHistory() {
        /* 公众号id */
        final Map<String, String> params = new HashMap<>();
        // Asks the server for history at the timeTag cursor. It is reached from pull-to-refresh
        // once local history is exhausted.
        params.put("id", targetUserId);
        params.put("cursor", timeTag);
        /* 订阅聊天信息 */
        ImProvider
                .getInstance()
                .subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImMessageListener() {
                    @Override
                    public String getTopic() {
                        return DateFormatter
                                .formatTemplate(
                                        Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                        params);
                    }

                    @Override
                    public void onMessage(GroupListResponse bean) {
                        if (bean
                                .getKey()
                                .equals(DateFormatter
                                        .formatTemplate(
                                                Constant.Topic.MOBILE_GROUP_HISTORY
                                                        .getTopicStr(),
                                                params))) {
                            try {
                                messageList = bean.getData().getDatas();
                                /* 消息列表插数据库中 */
                                for (ReceivedMessageBodyBean receivedMessageBodyBean : messageList) {
                                    // Each row's type is taken from its embedded message, and its
                                    // sender is copied into the recipient fields before saving.
                                    // Unlike loadHistory, no local rows are merged here, so code 1
                                    // receives only the server rows.
                                    receivedMessageBodyBean.setType(receivedMessageBodyBean.getMessage().getType());
                                    receivedMessageBodyBean.setRecipient(receivedMessageBodyBean.getSender());
                                    receivedMessageBodyBean.setRecipientName(receivedMessageBodyBean.getSenderName());
                                    ImMessageSender.getInstance().saveMessage(receivedMessageBodyBean, receivedMessageBodyBean.getMessage().getType(), false);
                                }
                                /* 更新 */
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                //取消群聊天信息订阅
                                ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                                endPull(refreshLayout2);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ImProvider.getInstance().removeSubscriptionWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
                        endPull(refreshLayout2);
                    }
                });
    }

    /***
     * 是否可以选择聊天消息
     * @param receivedMessageBodyBean
     * @return
     */
    @Override
    protected boolean isMessageSelectable(ReceivedMessageBodyBean receivedMessageBodyBean) {
        // A message is selectable only if its type equals this account's type and the account is
        // either its sender or its recipient.
        return (CommonUtils
                .isEqual(receivedMessageBodyBean.getType(), getMessageType()) &&
                (CommonUtils.isEqual(targetUserId, receivedMessageBodyBean.getSender()) ||
                        CommonUtils.isEqual(receivedMessageBodyBean.getRecipient(), targetUserId))
        );
    }

    @Override
    public String getMessageType() {
        // The account type doubles as the message type for database queries, unread clearing and
        // event filtering.
        return accountType;
    }

    @Override
    public String getTargetId() {
        return targetUserId;
    }

    @Override
    public String getChatTitle() {
        return targetUserName;
    }

    /***
     * 显示错误对话框
     * @param Msg
     */
    public void showErrorDialog(String Msg) {
        final MessageDialog dialog = new MessageDialog(this.getActivity());
        // The dialog is not cancelable, so back or outside taps do not close it; only the OK
        // button dismisses it.
        dialog.setCancelable(false);
        dialog.setContent(Msg);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
