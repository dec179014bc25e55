/*
 * Runs a one-to-one chat screen for the user whose id comes in the "userId" extra. Startup reads
 * pages of 20 rows from the local database and, when a page is short and the socket is connected,
 * completes it with a server history topic. Both sources put their result into the shared
 * messageList and post code 0 (first page) or 2 (older page) to the handler, which merges the
 * result into chatAdapter and moves the cursors lastLoadTime and timeTag. The input bar builds
 * text, voice, picture, file, video and location messages, shows each in the adapter before
 * passing it to ImMessageSender. UI event handlers keep the list current as messages arrive, are
 * acknowledged, fail or are cleared.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.PopupMenu;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskCallback;
import com.neusoft.snap.activities.teleconfrence.TeleconfrenceActivity;
import com.neusoft.snap.adapter.ChatMessageAdapter;
import com.neusoft.snap.adapter.ChatPhotoAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.LocalImageLoader;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.AudioPlayerManager;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.views.ptr.RefreshHeaderView;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人聊天页面
 * 
 */
public class ChatActivity extends BaseChatActivity implements
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * 已选本地图片的总大小
     */
    public long totalPicSize;

    /**
     * Key of the last entry copied into selectPicHashMap by the latest selection callback.
     */
    public int lastSelectedPicIndex;

    /**
     * 接收到的聊天对方的用户标识
     */
    public String targetUserId = "";

    /**
     * 接收到的聊天对方的用户名
     */
    private String targetName = "";

    /**
     * Holds the not_friend string with targetName filled in; initInputBar shows it in hintText
     * when friend-only mode hides the chat bar.
     */
    private String notFriendTip = "";

    /**
     * Taken from the "searchFlag" extra; when true the first page is read with
     * getMessagesAfter(startTime), no server request is made for a short page, and the list opens
     * at its first row.
     */
    private boolean searchMode;

    /**
     * Send button; the text watcher shows it only while the input holds text and hides rightButton
     * at the same time.
     */
    private Button leftButton;

    /**
     * The "add" button; visible whenever the input is empty, and its click opens the picture strip
     * and the more panel.
     */
    private Button rightButton;

    /**
     * Found and wired in initMoreMenuViews but set to GONE there, like meetVoiceText.
     */
    private TextView meetVideoText;

    /**
     * Built once on the first title-bar tap and reused afterwards, so its item list reflects
     * isPanEnabled as it was at that first tap.
     */
    private PopupMenu moreMenu;

    /**
     * Created on first use by getSecurityChatDialog and kept for the life of the activity.
     */
    private ConfirmDialog securityChatDialog;

    /**
     * Set by eventOnClearChatLog. The reload it triggers ends in handler code 0, which calls
     * fetchLatestHistory; that call sees the flag, clears it and returns without a server request,
     * so only one call is skipped.
     */
    private boolean skipNextHistoryLoad;

    /**
     * 开始通话消息侦听
     */
    private ImMessageListener chatStartListener = (new ImMessageListener() {

        // The topic is rebuilt on every call from the current targetUserId, so it always names the
        // chat that is open at that moment.
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr()
                    + targetUserId;
        }

        // Only a message whose topic equals this listener's topic is handled; the subscription for
        // this topic and target is then dropped, so the listener reacts once per subscription.
        @Override
        public void onMessage(GroupListResponse message) {
            if (message.getTopic().equals(getTopic())) {

                imProvider.removeSubscriptionWithSuffix(
                        Constant.Topic.MOBILE_CHAT_START, targetUserId);

            }
        }

        // Errors on this topic are ignored; nothing is shown and no retry is made.
        @Override
        public void onError(String error) {

        }
    });

    /**
     * 结束通话消息侦听
     */
    private ImMessageListener chatEndListener = (new ImMessageListener() {

        // Same pattern as the start topic, with MOBILE_CHAT_END plus targetUserId; onDestroy
        // subscribes it as the screen closes.
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr()
                    + targetUserId;
        }

        // Matching messages only drop the end subscription for this target; the payload itself is
        // not read.
        @Override
        public void onMessage(GroupListResponse message) {
            if (message.getTopic().equals(getTopic())) {

                imProvider.removeSubscriptionWithSuffix(
                        Constant.Topic.MOBILE_CHAT_END, targetUserId);

            }
        }

        // Errors on the end topic are ignored.
        @Override
        public void onError(String error) {

        }
    });

    /**
     * 未读消息侦听
     */
    private ImMessageListener chatUnreadListener = (new ImMessageListener() {

        // Topic is MOBILE_CHAT_UNREAD followed by targetUserId, recomputed on each call.
        @Override
        public String getTopic() {
            return Constant.Topic.MOBILE_CHAT_UNREAD.getTopicStr()
                    + targetUserId;
        }

        // A matching message's data body is posted to the handler as code 0 with the body in obj,
        // then the unread subscription for this target is dropped.
        @Override
        public void onMessage(GroupListResponse message) {
            if (message.getTopic().equals(getTopic())) {
                try {
                    ReceivedMessageBodyBean body = message.getData();
                    Message m = new Message();
                    m.what = 0;
                    m.obj = body;
                    handler.sendMessage(m);
                    imProvider.removeSubscriptionWithSuffix(
                            Constant.Topic.MOBILE_CHAT_UNREAD, targetUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {

        }
    });

    /**
     * 历史消息侦听
     */
    private ImMessageListener chatHistoryListener = (new ImMessageListener() {

        // Fills the MOBILE_CHAT_HISTORY template through DateFormatter.formatTemplate with id set
        // to targetUserId and cursor set to the literal "now".
        @Override
        public String getTopic() {
            Map<String, String> params = new HashMap<>();
            params.put("id", targetUserId);
            params.put("cursor", "now");
            String url = DateFormatter
                    .formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                            params);
            return url;
        }

        @Override
        public void onMessage(GroupListResponse message) {
            // The same params are rebuilt here so the incoming topic can be compared with exactly
            // the string getTopic produces.
            Map<String, String> params = new HashMap<>();
            params.put("id", targetUserId);
            params.put("cursor", "now");
            if (message.getTopic().equals(DateFormatter
                    .formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                            params))) {
                try {
                    ReceivedMessageBodyBean body = message.getData();

                    // Every message in the page gets voice state 1 on its fmfb object before it
                    // reaches the adapter.
                    for (ReceivedMessageBodyBean bean : body.getDatas()) {
                        bean.getMessage().getFmfb().setVoiceState(1);
                    }

                    List<ReceivedMessageBodyBean> messages = body.getDatas();

                    // The page is added to the adapter and the list jumps to its last row; the
                    // subscription is removed with the same params so the listener fires once.
                    chatAdapter.addMessages(messages);
                    messageListView
                            .setSelection(messageListView.getCount() - 1);

                    imProvider.removeSubscriptionWithParams(
                            Constant.Topic.MOBILE_CHAT_HISTORY, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {

        }
    });

    /**
     * Lazily builds the title-bar drop-down. Items are added in a fixed order: shared files (only
     * when the pan feature is enabled for the profile), images, then chat details, and buildMenu
     * is called once after all items are added. Click handlers read targetUserId, targetName and
     * isFriend when clicked, not when the menu is built.
     */
    PopupMenu createMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new PopupMenu(getActivity());
            // pan
            if (UserProfileManager.getInstance().isPanEnabled()) {
                moreMenu.addItem(R.string.chat_file, R.drawable.micon_file,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View pView) {
                                // Opens the shared-file browser for this one-to-one chat at its
                                // root: path id "0", the share_file title, type "user", and both
                                // the target and the current user's ids.
                                Intent intent = new Intent(getActivity(),
                                        GroupFileActivity.class);
                                intent.putExtra(PanManager.targetUserIdKey,
                                        targetUserId);
                                intent.putExtra(PanManager.personalIdKey,
                                        UserProfileManager.getInstance().getCurrentUser().getUserId());
                                intent.putExtra(PanManager.msgTypeKey, "user");
                                intent.putExtra(PanManager.currentPathIdKey, "0");
                                intent.putExtra(PanManager.currentPathNameKey,
                                        getString(R.string.share_file));

                                startActivity(intent);
                            }
                        });
            }

            // image
            moreMenu.addItem(R.string.chat_image, R.drawable.micon_image,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View pView) {
                            // The image gallery gets the same target, own id and "user" type, but
                            // under plain string keys rather than the PanManager key constants.
                            Intent intent = new Intent(getActivity(),
                                    GroupImageActivity.class);
                            intent.putExtra("targetUserId",
                                    targetUserId);
                            intent.putExtra("personalId",
                                    UserProfileManager.getInstance().getCurrentUser().getUserId());
                            intent.putExtra("type", "user");

                            startActivity(intent);
                        }
                    });

            // chat details
            moreMenu.addItem(R.string.chat_mgr,
                    R.drawable.micon_group_mgr, new View.OnClickListener() {
                        @Override
                        public void onClick(View pView) {
                            // Chat details receive the target's id and name plus the current
                            // isFriend value, so a change made by a friend event before the click
                            // is reflected.
                            Intent intent = new Intent(getActivity(),
                                    ChatDetailInfoActivity.class);
                            intent.putExtra("targetUserId", targetUserId);
                            intent.putExtra("targetUserName", targetName);
                            intent.putExtra("isFriend", isFriend);
                            startActivity(intent);
                        }
                    });

            moreMenu.buildMenu();
        }

        return moreMenu;

    }

    /**
     * Order matters here. targetUserId must be set before chatStartListener subscribes, because
     * its topic appends it. chatAdapter must exist before initMainViews attaches it to the list.
     * imProvider and dbManager must exist before loadInitialMessages. inputEditText is created
     * inside initMainViews, so the draft is restored after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Extras read here: "userId", "name", "searchFlag" (default false), "time" (default 0,
        // used as startTime in search mode) and "newMsgCtr" (default 0).
        targetUserId = getIntent().getStringExtra("userId");
        targetName = getIntent().getStringExtra("name");
        searchMode = getIntent().getBooleanExtra("searchFlag", false);
        startTime = getIntent().getLongExtra("time", 0);
        // In friend-only mode isFriend chooses which bar is shown, and it is passed on as
        // "isFriend".
        isFriend = ContactHelper.isFriend(targetUserId);
        newMsgCount = getIntent().getIntExtra("newMsgCtr", 0);

        // The adapter wraps cachedMessages and is told the target id and the "user" chat type.
        chatAdapter = new ChatMessageAdapter(this, cachedMessages, targetUserId,
                "user");
        imProvider = ImProvider.getInstance();
        // Subscribing needs imProvider, so it must follow getInstance; the same subscription is
        // repeated in eventOnSocketConnSuccess.
        imProvider.subscribe(chatStartListener);
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        gson = new com.google.gson.Gson();

        initMainViews();

        loadInitialMessages();
        // A missing "DRAFT" extra yields null, which the text field shows as empty; setting the
        // draft also runs the text watcher, so a non-empty draft shows the send button at once.
        inputEditText.setText(getIntent().getStringExtra("DRAFT"));
        // The conversation is marked read both on open and again in exitChat.
        ConversationSorter.markConversationRead(targetUserId, "user");
    }

    @Override
    protected void onPause() {
        // Any recording in progress is stopped when the screen loses focus; the null check covers
        // a pause before initInputBar has created the button.
        super.onPause();

        if (audioRecordButton != null) {
            audioRecordButton.stopRecording();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; exitChat then stops playback and marks the
        // conversation read, and its extra finish call has no further effect.
        super.onBackPressed();

        exitChat();
    }

    /**
     * 退出聊天界面
     */
    protected void exitChat() {
        // AudioPlayerManager keeps a static flag and shared instance, so playback started from
        // this chat is stopped here before the screen closes.
        if (AudioPlayerManager.isPlaying) {
            AudioPlayerManager.instance.stop();
        }

        ConversationSorter.markConversationRead(targetUserId, "user");
        finish();
    }

    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent pIUIEvent) {
        // After a websocket reconnect the start topic for this target is subscribed again.
        imProvider.subscribe(chatStartListener);
    }

    /**
     * 下拉刷新时加载更多聊天数据
     */
    private void loadOlderMessages() {

        // Pages hold 20 messages read from the database with lastLoadTime as cursor. A short page
        // means local history is used up: localHistoryExhausted is set so later pulls go straight
        // to fetchOlderHistory, and this page is completed from the server. A page of exactly 20
        // is shown as it is.
        String val2Encode = MessageUtils.makeChatKey(currentUserId, targetUserId);
        // The chat key is built from both user ids; lastLoadTime is the time of the oldest message
        // shown so far and serves as the database cursor.
        List<MessageVO> messagesInDb = dbManager.getMessages(val2Encode,
                "user", lastLoadTime);

        if (messagesInDb.size() < 20) {
            localHistoryExhausted = true;

            // The short page is sorted and its first element's time becomes timeTag, the server
            // cursor; an empty page leaves timeTag at its previous value.
            final List<ReceivedMessageBodyBean> messages = parseMessageList(messagesInDb);

            Collections.sort(messages);
            if (messages.size() > 0) {
                timeTag = String.valueOf(messages.get(0).getTime());
            }

            // Offline, the database rows alone are shown through code 2 and no server request is
            // made; the handler does the sorting.
            if (!ImHelper.isConnected()) {
                messageList = parseMessageList(messagesInDb);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            }

            // The server request asks for history of this target older than timeTag, using the
            // same params for subscribing, matching and removal.
            final Map<String, String> params = new HashMap<>();
            params.put("id", targetUserId);
            params.put("cursor", timeTag);

            imProvider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                    new ImMessageListener() {
                        @Override
                        public String getTopic() {
                            return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                        }

                        @Override
                        public void onMessage(GroupListResponse message) {
                            if (message.getTopic().equals(
                                    DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                                try {
                                    ReceivedMessageBodyBean body = message.getData();

                                    // The server page is sorted, each message is marked "user" and
                                    // saved locally with the false flag, and the local rows are
                                    // appended after it before code 2 displays the combined list.
                                    messageList = body.getDatas();
                                    Collections.sort(messageList);

                                    for (ReceivedMessageBodyBean bean : messageList) {
                                        bean.setType("user");
                                        ImMessageSender.getInstance().saveMessage(bean, "user", false);
                                    }
                                    messageList.addAll(messages);

                                    Message msg = new Message();
                                    msg.what = 2;
                                    handler.sendMessage(msg);

                                    imProvider.removeSubscriptionWithParams(
                                            Constant.Topic.MOBILE_CHAT_HISTORY, params);

                                } catch (Exception e) {
                                    // On failure the pull header is ended so the refresh indicator
                                    // does not stay open; no code 2 is posted.
                                    e.printStackTrace();
                                    endPull(refreshLayout);
                                }

                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
        } else if (messagesInDb.size() == 20) {
            // A page of exactly 20 means the database may hold more, so it is shown through code 2
            // without contacting the server.
            messageList = parseMessageList(messagesInDb);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * 从服务器拉取更早的消息
     */
    private void fetchOlderHistory() {
        // Used once localHistoryExhausted is set, because the database has nothing older. Pages
        // come straight from the server with timeTag as cursor, are saved locally, and are shown
        // through handler code 2.
        final Map<String, String> params = new HashMap<>();
        // timeTag here is the oldest time shown, set by the handler after the last code 0 or 2.
        params.put("id", targetUserId);
        params.put("cursor", timeTag);

        imProvider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                new ImMessageListener() {
                    @Override
                    public String getTopic() {
                        return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                    }

                    @Override
                    public void onMessage(GroupListResponse message) {
                        if (message.getTopic().equals(
                                DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                            try {
                                ReceivedMessageBodyBean body = message.getData();
                                // The server page replaces messageList, is sorted, and each
                                // message is saved to the database as type "user" before display.
                                messageList = body.getDatas();

                                Collections.sort(messageList);
                                for (ReceivedMessageBodyBean bean : messageList) {
                                    bean.setType("user");
                                    ImMessageSender.getInstance().saveMessage(bean, "user", false);
                                }

                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);

                                imProvider.removeSubscriptionWithParams(
                                        Constant.Topic.MOBILE_CHAT_HISTORY, params);

                            } catch (Exception e) {
                                // A failing page ends the pull without showing anything, so the
                                // user can pull again with the same cursor.
                                e.printStackTrace();
                                endPull(refreshLayout);
                            }

                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }

    /**
     * 加载初始聊天记录，离线状态下只使用本地数据库中的记录
     */
    private void loadInitialMessages() {
        // Uses the same chat key as loadOlderMessages so both read the same stored conversation.
        String val2Encode = MessageUtils.makeChatKey(currentUserId, targetUserId);
        List<MessageVO> messagesInDb = new ArrayList<>();
        // Search mode reads rows after startTime so the found message heads the list; otherwise
        // the newest page before lastLoadTime is read, which is 0 on first load and after a code
        // 10 reset.
        if (searchMode) {
            messagesInDb = dbManager.getMessagesAfter(val2Encode, "user",
                    startTime);
        } else {
            messagesInDb = dbManager.getMessages(val2Encode, "user",
                    lastLoadTime);
        }

        if (messagesInDb.size() < 20) {
            // In search mode a short page is shown from the database alone. No server request is
            // made and localHistoryExhausted is left unchanged.
            if(searchMode){
                messageList = parseMessageList(messagesInDb);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                return;
            }
            // From here on pulls go to the server, since the database returned less than one full
            // page.
            localHistoryExhausted = true;
            final List<ReceivedMessageBodyBean> messages = parseMessageList(messagesInDb);
            Collections.sort(messages);

            if (messages.size() > 0) {
                timeTag = String.valueOf(messages.get(0).getTime());
            } else {
                // With no local rows the cursor is "now", so the server is asked for the latest
                // history.
                timeTag = "now";
            }
            // Offline, messageList is cleared and refilled in place with the local rows and shown
            // through code 0.
            if (!ImHelper.isConnected()) {
                messageList.clear();
                messageList.addAll(messages);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                return;
            }

            final Map<String, String> params = new HashMap<>();
            params.put("id", targetUserId);
            params.put("cursor", timeTag);

            imProvider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                    new ImMessageListener() {
                        @Override
                        public String getTopic() {
                            return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                        }

                        @Override
                        public void onMessage(GroupListResponse message) {
                            if (message.getTopic().equals(
                                    DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                                try {
                                    ReceivedMessageBodyBean body = message.getData();

                                    // The server page is sorted, stored locally as "user"
                                    // messages, and the local rows are appended before code 0
                                    // shows them; the handler sorts again.
                                    messageList = body.getDatas();
                                    Collections.sort(messageList);
                                    for (ReceivedMessageBodyBean bean : messageList) {
                                        bean.setType("user");
                                        ImMessageSender.getInstance().saveMessage(bean, "user", false);
                                    }
                                    messageList.addAll(messages);

                                    Message msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);

                                    imProvider.removeSubscriptionWithParams(
                                            Constant.Topic.MOBILE_CHAT_HISTORY, params);

                                } catch (Exception e) {
                                    // If parsing fails, no code 0 is posted, so the first page is
                                    // not shown and fetchLatestHistory is not reached from this
                                    // load.
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
        } else {
            // A full local page of 20 or more is shown as it is and the server is not asked.
            messageList = parseMessageList(messagesInDb);
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs from handler code 0 each time a first page is shown. It asks the server for the latest
     * history of this target; when the reply holds no messages, a request with recipient set to
     * targetUserId is posted to the assistant help URL. The reply also replaces the shared
     * messageList without being displayed.
     */
    private void fetchLatestHistory() {
        // Set by eventOnClearChatLog so the reload after clearing does not issue this request
        // once.
        if (skipNextHistoryLoad) {
            skipNextHistoryLoad = false;
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("id", targetUserId);
        params.put("cursor", "now");

        imProvider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params,
                new ImMessageListener() {
                    @Override
                    public String getTopic() {
                        return DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params);
                    }

                    @Override
                    public void onMessage(GroupListResponse message) {
                        if (message.getTopic().equals(
                                DateFormatter.formatTemplate(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), params))) {
                            try {
                                ReceivedMessageBodyBean body = message.getData();
                                messageList = body.getDatas();
                                if (messageList == null || messageList.isEmpty()) {
                                    final RequestParams shown = new RequestParams();
                                    shown.put("recipient", targetUserId);
                                    // The HTTP request is posted through titleBar so it runs on
                                    // the view's UI thread rather than in the socket callback.
                                    titleBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RequestHelper
                                                    .postWithTenantParam(ImUrls.getAssistantHelpUrl(), shown,
                                                            new JsonResponseHandler());
                                        }
                                    });
                                }
                                // The subscription is removed in both the empty and the non-empty
                                // case, so each call fires once.
                                imProvider.removeSubscriptionWithParams(
                                        Constant.Topic.MOBILE_CHAT_HISTORY,
                                        params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });

    }

    /**
     * 初始化标题栏、消息列表和下拉刷新
     */
    private void initMainViews() {
        // The title shows targetName from the intent; the left area runs exitChat and the right
        // area opens the lazily built menu 10 pixels below the tapped view.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(targetName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitChat();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMoreMenu().showAsDropDown(view, 0, 10);
            }
        });
        registerSensor();
        // Over-scroll is turned off and chatAdapter, already created in onCreate, is attached
        // here.
        messageListView = (ListView) findViewById(R.id.mListView);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        messageListView.setAdapter(chatAdapter);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        // Pull behaviour: resistance 1.7, refresh at 1.2 times the header height, closing
        // durations of 200 and 300 ms, refresh not started while still pulling, and the header
        // kept visible during the refresh.
        refreshLayout.setResistance(1.7F);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(300);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        RefreshHeaderView refreshHeader = new RefreshHeaderView(this);
        // The header view is both set and registered as a UI handler so it receives the pull state
        // changes.
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        // The pull source depends on localHistoryExhausted: the database while it holds older
        // pages, then the server.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (localHistoryExhausted) {
                    fetchOlderHistory();
                } else {
                    loadOlderMessages();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // PtrUtils decides whether the content can be pulled down; the list itself does
                // not take part.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // initInputBar must run before initListTouchListener, whose handler uses emojiPanel and
        // morePanel created there.
        initInputBar();
        initListTouchListener();
    }

    @Override
    protected void initChatView() {
        // Builds the handler that applies loaded pages. Codes: 0 first page, 2 older page from a
        // pull, 3 a single message carried in obj, 10 clear the list and reload from the start.
        // Any other code is ignored.
        handler = (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Adds the page to what the adapter holds: a message received while the page
                    // loaded (a recall of a stored one) stays over the page's older copy. The
                    // element sorted first becomes lastLoadTime and the cursor for the next older
                    // page. Search mode scrolls to the top so the found message is the first row;
                    // otherwise the list scrolls to the newest row.
                    case 0:
                        // load initial message
                        fetchLatestHistory();
                        // The handler sorts messageList after handing it to the adapter, so index
                        // 0 is the oldest message only for the cursor calculation below.
                        chatAdapter.addMessages(messageList);
                        Collections.sort(messageList);
                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0)
                                    .getTime());
                        }
                        if (searchMode) {
                            messageListView.setSelection(0);
                        } else {
                            messageListView.setSelection(messageListView
                                    .getCount() - 1);
                        }

                        break;
                    case 3:
                        // The obj payload is cast to ReceivedMessageBodyBean, added as one
                        // message, and the list is scrolled to the newest row.
                        ReceivedMessageBodyBean body = (ReceivedMessageBodyBean) msg.obj;
                        chatAdapter.addMessage(body);
                        messageListView
                                .setSelection(messageListView.getCount() - 1);
                        break;
                    case 2:
                        // load older data when pull refresh
                        chatAdapter.addMessages(messageList);
                        // After sorting, the oldest element of the page moves both cursors back,
                        // so the next pull continues below it.
                        Collections.sort(messageList);
                        if (messageList.size() > 0) {
                            lastLoadTime = messageList.get(0).getTime();
                            timeTag = String.valueOf(messageList.get(0)
                                    .getTime());
                        }
                        refreshLayout.refreshComplete();
                        // The selection works out to messageList.size() - 1; for example 50 rows
                        // after adding an older page of 20 gives 50 - 30 - 1 = 19, the newest row
                        // of that page.
                        messageListView.setSelection(messageListView.getCount()
                                - (messageListView.getCount() - messageList
                                .size()) - 1);
                        break;
                    case 10:
                        //重新获取聊天记录
                        chatAdapter.getMessages().clear();
                        lastLoadTime = 0;
                        loadInitialMessages();
                        break;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reopening the same chat only passes the intent to super, and the current screen and
        // fields stay as they are. Any other user id, including a missing one, finishes this
        // screen and starts a new one, so onCreate runs again for the new target.
        String targetId = intent.getStringExtra("userId");
        if (targetUserId.equals(targetId)) {
            super.onNewIntent(intent);
            return;
        }
        finish();
        startActivity(intent);
    }

    private void showLocalPictures() {
        // Shows recent local images in a horizontal strip. Each selection callback rebuilds
        // selectPicHashMap and totalPicSize from the complete selection map, so nothing carries
        // over from the previous callback.
        final LocalImageLoader loader = new LocalImageLoader(this);
        loader.loadRecentImages(new LocalImageLoader.ImageListCallback() {

            @Override
            public void onImagesLoaded(ArrayList<String> imagePaths) {
                // Before any image is chosen the send-type rows are shown and the picture send bar
                // is hidden.
                sendTypeLayout.setVisibility(View.VISIBLE);
                sendTypeNextLayout.setVisibility(View.VISIBLE);
                sendPicLayout.setVisibility(View.GONE);
                // With no images the recycler view and its adapter are left unchanged.
                if (imagePaths != null && imagePaths.size() > 0) {
                    // images found
                    LinearLayoutManager layoutManager = new LinearLayoutManager(
                            getActivity());
                    layoutManager
                            .setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setVisibility(View.VISIBLE);
                    headerAdapter = new ChatPhotoAdapter(ChatActivity.this,
                            imagePaths);
                    recyclerView.setAdapter(headerAdapter);
                    headerAdapter
                            .setOnPhotoSelectListener(new ChatPhotoAdapter.ChatPhotoSelectListener() {
                                @Override
                                public void onPhotosSelected(
                                        HashMap<Integer, String> selected) {
                                    Iterator<Map.Entry<Integer, String>> it = selected
                                            .entrySet().iterator();
                                    // The map and total are reset first, because each callback
                                    // carries the full current selection.
                                    selectPicHashMap.clear();
                                    totalPicSize = 0;
                                    while (it.hasNext()) {
                                        Map.Entry<Integer, String> selection = it
                                                .next();
                                        // The keys are photo indices; lastSelectedPicIndex ends as
                                        // the last key this HashMap iteration reaches, which is
                                        // not necessarily the photo picked last.
                                        int index = selection.getKey();
                                        String path = selection.getValue()
                                                .toString();
                                        if (!selectPicHashMap
                                                .containsKey(index)) {
                                            selectPicHashMap.put(index, path);
                                            lastSelectedPicIndex = index;
                                        }
                                    }

                                    // Any selection swaps the send-type rows for the picture send
                                    // bar; zero selections restore them.
                                    if (selected.size() != 0) {
                                        sendTypeLayout.setVisibility(View.GONE);
                                        sendTypeNextLayout.setVisibility(View.GONE);
                                        sendPicLayout.setVisibility(View.VISIBLE);
                                        String pre_send = getResources()
                                                .getString(R.string.local_pic_send);
                                        // The count is put into local_pic_send as a string; for
                                        // three selected photos the placeholder receives "3".
                                        String text_send = String.format(
                                                pre_send,
                                                "" + selected.size());
                                        picSendText
                                                .setText(text_send);

                                        String sendtwo_text = getResources()
                                                .getString(R.string.local_pic_send_two);
                                        String send_text = String
                                                .format(sendtwo_text,
                                                        "" + selected.size());
                                        Iterator iterator = selectPicHashMap
                                                .entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry entry = (Map.Entry) iterator
                                                    .next();
                                            Log.d("ChatActivity", entry.getKey()
                                                    + ":" + entry.getValue());
                                            // Each selected path is opened as a File and its
                                            // length added; a missing file counts 0 bytes.
                                            File file = new File(
                                                    selectPicHashMap.get(entry
                                                            .getKey()));

                                            totalPicSize += file.length();
                                        }

                                        // The total is formatted by CommonUtils.formatSize and
                                        // joined to the chat_all text; files of 1,000,000 and
                                        // 500,000 bytes give a total of 1,500,000 bytes before
                                        // formatting.
                                        picSizeText.setText(
                                                        send_text
                                                                + String.format(
                                                                getString(R.string.chat_all),
                                                                com.neusoft.snap.utils.CommonUtils
                                                                        .formatSize(totalPicSize)));
                                    } else {
                                        // An empty selection hides the picture bar again so the
                                        // regular send options are back.
                                        sendTypeLayout
                                                .setVisibility(View.VISIBLE);
                                        sendTypeNextLayout
                                                .setVisibility(View.VISIBLE);
                                        sendPicLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 初始化输入更多扩展内容
     */
    private void initMoreMenuViews() {
        // Both meeting entries are hidden.
        pictureText = (TextView) findViewById(R.id.tv_picture);
        // All of these views are found and given this activity as click listener, so onClick
        // dispatches by view id.
        cameraText = (TextView) findViewById(R.id.tv_camera);
        locationText = (TextView) findViewById(R.id.tv_location);
        cardText = (TextView) findViewById(R.id.tv_card);
        videoText = (TextView) findViewById(R.id.tv_video);
        panText = (TextView) findViewById(R.id.tv_pan);
        meetVoiceText = (TextView) findViewById(R.id.tv_meet_voice);
        meetVideoText = (TextView) findViewById(R.id.tv_meet_video);
        securityChatText = (TextView) findViewById(R.id.tv_sec_chat);
        // The secure-chat entry is always shown in one-to-one chats; the pan entry follows the
        // profile setting.
        securityChatText.setVisibility(View.VISIBLE);
        if (UserProfileManager.getInstance().isPanEnabled()) {
            panText.setVisibility(View.VISIBLE);
        } else {
            panText.setVisibility(View.GONE);
        }
        pictureText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        cardText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        meetVoiceText.setOnClickListener(this);
        meetVideoText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        panText.setOnClickListener(this);
        securityChatText.setOnClickListener(this);
        meetVoiceText.setVisibility(View.GONE);
        meetVideoText.setVisibility(View.GONE);
        // These fields belong to the picture strip that showLocalPictures fills.
        picSendText = (TextView) findViewById(R.id.chat_add_pic_send);
        picSizeText = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        picCancelText = (TextView) findViewById(R.id.chat_add_pic_cancle);
        sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        sendTypeNextLayout = (LinearLayout) findViewById(R.id.layout_send_type_next);
        sendPicLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        recyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        // picSendText sends the selection compressed, picSizeText sends the originals, and
        // picCancelText only closes the panel.
        picSendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The whole selectPicHashMap is sent in compressed form and the bottom panel
                // closes; the map itself is not cleared here.
                sendCompressedPictures(selectPicHashMap);
                emojiPanel.setVisibility(View.GONE);

            }
        });
        picSizeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same map, sent as originals.
                sendOriginalPictures(selectPicHashMap);
                emojiPanel.setVisibility(View.GONE);
            }
        });
        picCancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the panel; the selection map and total size keep their values
                // until the next selection callback.
                emojiPanel.setVisibility(View.GONE);
            }
        });
    }

    private void initEmojiFragment() {
        // The emoji grid is placed into R.id.emojicons; its clicks come back through
        // onEmojiconClicked and onEmojiconBackspaceClicked.
        EmojiconsFragment fragment = EmojiconsFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, fragment)
                .commit();
    }

    /**
     * 初始化底部输入框
     */
    private void initInputBar() {
        hintText = (TextView) findViewById(R.id.wait_user_comment);
        waitUserContainer = (LinearLayout) findViewById(R.id.wait_user_container);
        chatBarContainer = (LinearLayout) findViewById(R.id.security_chat_bar_container);
        //非好友提示
        notFriendTip = getResources().getString(R.string.not_friend);
        // The format places targetName into the not_friend text.
        notFriendTip = String.format(notFriendTip, targetName);
        hintText.setText(notFriendTip);

        //好友单聊控制
        if (UserProfileManager.getInstance().isFriendChatOnly()) {
            if (isFriend) {
                waitUserContainer.setVisibility(View.GONE);
                chatBarContainer.setVisibility(View.VISIBLE);
            } else {
                waitUserContainer.setVisibility(View.VISIBLE);
                chatBarContainer.setVisibility(View.GONE);
            }
        } else {
            waitUserContainer.setVisibility(View.GONE);
            chatBarContainer.setVisibility(View.VISIBLE);
        }
        emojiButton = (Button) findViewById(R.id.btn_chat_emo);
        emojiButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_chat_add);
        rightButton.setOnClickListener(this);
        keyboardButton = (Button) findViewById(R.id.btn_chat_keyboard);
        keyboardButton.setOnClickListener(this);
        voiceButton = (Button) findViewById(R.id.btn_chat_voice);
        voiceButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btn_chat_send);
        leftButton.setOnClickListener(this);
        // emojiPanel is the bottom container shown together with either morePanel or inputBar;
        // onClick switches between those two.
        emojiPanel = (LinearLayout) findViewById(R.id.layout_more);
        morePanel = (LinearLayout) findViewById(R.id.layout_add);
        inputBar = (LinearLayout) findViewById(R.id.layout_emo);
        // The more-panel views and the emoji fragment are set up before the recorder so the panels
        // exist when buttons are first used.
        initMoreMenuViews();
        initEmojiFragment();
        // audio
        audioRecordButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        // The recorder is told the current target id, which is fixed for this activity instance.
        audioRecordButton.setFlag(1);
        audioRecordButton.setTargetUserId(getTargetId());
        audioRecordButton
                .setAudioFinshRecoderListener(new AudioRecorderButton.AudioRecordListener() {

                    @Override
                    public void onRecordFinished(double seconds,
                                                 String filePath) {
                        // A finished recording becomes a voice message with its path and length in
                        // seconds; it is shown and scrolled to before it is sent.
                        ReceivedMessageBodyBean audioMessage = ImMessageSender
                                .getInstance().createVoiceMessage(targetUserId,
                                        targetName, getMessageType(), filePath,
                                        seconds);
                        chatAdapter.addMessage(audioMessage);
                        messageListView.setSelection(messageListView.getCount() - 1);
                        ImMessageSender.getInstance().sendMessage(audioMessage);
                    }
                });

        inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        inputEditText.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty input shows the add button; any text shows the send button instead.
                // Typing "a" shows send, and deleting it brings add back.
                if (!TextUtils.isEmpty(s)) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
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
    }

    private void initListTouchListener() {
        // Touching the message list hides the keyboard and both panels; returning false lets the
        // list still scroll.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                emojiPanel.setVisibility(View.GONE);
                morePanel.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.edit_user_comment) {
            // The scroll to the newest row is delayed 100 ms after the tap.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageListView.setSelection(messageListView.getCount() - 1);
                }
            }, 100);

            if (emojiPanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);
            }
            morePanel.setVisibility(View.GONE);
        } else if (id == R.id.btn_chat_emo) {

            // Emoji button cycles through states: with the container hidden it shows the emoji
            // grid in text mode; when the container shows the more panel it switches to the grid;
            // when the grid is already shown it closes the container.
            if (emojiPanel.getVisibility() == View.GONE) {
                toggleInputMode(true);
                morePanel.setVisibility(View.GONE);
                inputBar.setVisibility(View.VISIBLE);
                emojiPanel.setVisibility(View.VISIBLE);
            } else {
                if (morePanel.getVisibility() == View.VISIBLE) {
                    morePanel.setVisibility(View.GONE);
                    inputBar.setVisibility(View.VISIBLE);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.btn_chat_add) {

            // The keyboard is hidden and recent pictures requested, then after 50 ms the container
            // opens with the more panel and the emoji grid hidden.
            hideKeyboard();
            showLocalPictures();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPanel.setVisibility(View.VISIBLE);
                    morePanel.setVisibility(View.VISIBLE);
                    inputBar.setVisibility(View.GONE);
                }
            }, 50);
        } else if (id == R.id.btn_chat_voice) {

            // Leaves text mode for the recorder through switchToVoiceInput.
            hideKeyboard();
            switchToVoiceInput();
        } else if (id == R.id.btn_chat_keyboard) {

            toggleInputMode(false);
        } else if (id == R.id.btn_chat_send) {

            String contString = inputEditText.getText().toString();
            // Empty text gets a toast. Text longer than Constant.MAX_TEXT_MSG_LENGTH gets a popup
            // and is not sent.
            if (contString.equals("")) {
                Toast.makeText(this, R.string.sendcontentconnotbenull,
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (contString.length() > Constant.MAX_TEXT_MSG_LENGTH) {
                showPopupMessage(getString(R.string.tip_msg_max_length));
                return;
            }
            ReceivedMessageBodyBean textMessage;
            // Text that matches SnapUtils.isWebUrl is sent as a URL message.
            if (SnapUtils.isWebUrl(contString)) {
                textMessage = ImMessageSender.getInstance().createUrlMessage(
                        targetUserId, targetName, getMessageType(), contString);
            } else {
                textMessage = ImMessageSender.getInstance().createTextMessage(
                        targetUserId, targetName, getMessageType(), contString);
            }
            // The message is shown before it is sent, and the input is cleared last.
            chatAdapter.addMessage(textMessage);
            messageListView.setSelection(messageListView.getCount() - 1);
            ImMessageSender.getInstance().sendMessage(textMessage);
            inputEditText.setText("");
        } else if (id == R.id.tv_camera) {

            takePhoto();
        } else if (id == R.id.tv_picture) {

            openImageSelector();
        } else if (id == R.id.tv_location) {

            openLocationSelect();
        } else if (id == R.id.tv_card) {

            openSelectMembers();
        } else if (id == R.id.tv_video) {

            openVideoRecorder();
        } else if (id == R.id.tv_pan) {

            // Opens the personal online disk in send mode at root "0". The callback is stored on
            // PanManager before the activity starts; each selected file gets path "0" and is sent
            // as its own message, then the picker activities are closed.
            Intent intent = new Intent();
            intent.setClass(this, OnlineDiskActivity.class);
            intent.putExtra(PanManager.panSendModeKey, true);
            intent.putExtra(PanManager.currentPathIdKey, "0");
            intent.putExtra(PanManager.currentPathNameKey,
                    getString(R.string.my_online_disk));
            PanManager.setOnlineDiskListener(new OnlineDiskCallback() {

                @Override
                public void onFilesSelected(List<FileVO> datas, List<Activity> activities) {

                    for (FileVO file : datas) {
                        file.setPath("0");
                        ReceivedMessageBodyBean fileMessage = ImMessageSender
                                .getInstance().createFileMessage(targetUserId,
                                        targetName, getMessageType(), file);

                        chatAdapter.addMessage(fileMessage);
                        messageListView.setSelection(messageListView
                                .getCount() - 1);
                        ImMessageSender.getInstance().sendMessage(fileMessage);
                        emojiPanel.setVisibility(View.GONE);
                    }

                    PanManager.finishActivities(activities);
                }
            });
            startActivity(intent);
        } else if (id == R.id.tv_sec_chat) {
            // The secure chat entry asks for confirmation first; confirming replaces this screen.
            getSecurityChatDialog().show();
        } else if (id == R.id.tv_meet_video) {

            showMeetingMenu();
        } else if (id == R.id.tv_meet_voice) {

            // The voice-meeting entry opens the conference screen directly with type "voice"; the
            // video entry goes through a menu.
            Intent intent = new Intent();
            intent.putExtra("type", "voice");
            intent.setClass(this.getActivity(), TeleconfrenceActivity.class);
            startActivity(intent);
        }
    }

    private void showMeetingMenu() {
        // The menu holds video, voice and a cancel item with no listener; rows are laid out before
        // the dialog is shown.
        List<ContextMenuDialog.MenuItem2> items = new ArrayList<>();
        items.add(new ContextMenuDialog.MenuItem2(getString(R.string.chat_more_meet_video),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "video");
                        intent.setClass(getActivity(),
                                TeleconfrenceActivity.class);
                        startActivity(intent);

                    }
                }));

        items.add(new ContextMenuDialog.MenuItem2(getString(R.string.chat_more_meet_voice),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "voice");
                        intent.setClass(getActivity(),
                                TeleconfrenceActivity.class);
                        startActivity(intent);
                    }
                }));
        items.add(new ContextMenuDialog.MenuItem2(getString(R.string.cancel_button), null));

        if (items.size() > 0) {
            ContextMenuDialog dialog = new ContextMenuDialog(getActivity());
            for (ContextMenuDialog.MenuItem2 item : items) {
                dialog.addItem(item);
            }
            dialog.layoutRows();
            dialog.show();
        }
    }

    /**
     * Built once. Confirming starts SecurityChatActivity with this chat's id and title, "from" 4
     * and "tag" "private", then finishes this screen.
     */
    public ConfirmDialog getSecurityChatDialog() {
        if (securityChatDialog == null) {
            securityChatDialog = new ConfirmDialog(getActivity());
            securityChatDialog.setTitle(R.string.security_chat_tip_title);
            securityChatDialog
                    .setMessage(R.string.security_chat_tip_content);
            securityChatDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            SecurityChatActivity.class);
                    intent.putExtra("userId", getTargetId());
                    intent.putExtra("name", getChatTitle());
                    intent.putExtra("from", 4);
                    intent.putExtra("tag", "private");
                    startActivity(intent);
                    finish();
                }
            });
        }

        return securityChatDialog;
    }

    /**
     * 处理操作结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK branches on requestCode; RESULT_CANCELED is acted on only for code 1, and
        // a resultCode of 7 always means the picker sent original pictures.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                // 视频
                if (data != null) {
                    // Code 6 carries a recorded video's location and screenshot, which become one
                    // video message shown and then sent.
                    String videoUri = data.getStringExtra("video_uri");
                    String screenShoot = data.getStringExtra("video_screenshot");

                    ReceivedMessageBodyBean videoMessage = ImMessageSender
                            .getInstance().createVideoMessage(targetUserId,
                                    targetName, getMessageType(), videoUri,
                                    screenShoot);

                    chatAdapter.addMessage(videoMessage);
                    messageListView.setSelection(messageListView.getCount() - 1);
                    ImMessageSender.getInstance().sendMessage(videoMessage);
                }
            } else if (requestCode == 66) {
                if (data == null) {
                    return;
                }
                // 单选/多选压缩
                ArrayList<String> multiChoosePaths = (ArrayList<String>) data
                        .getSerializableExtra("outputList");
                // Code 66 returns a list of paths; each is sent separately as a compressed picture
                // in list order.
                if (multiChoosePaths != null && multiChoosePaths.size() > 0) {
                    for (String path : multiChoosePaths) {
                        sendCompressedPicture(path);
                    }
                }
            } else {
                switch (requestCode) {
                    case 1:
                        // Code 1 returns no path; the camera picture path saved earlier in
                        // UserPreferences is sent compressed.
                        String cameraPicPath = UserPreferences.getInstance().getChatCameraPicPath();
                        sendCompressedPicture(cameraPicPath);
                        break;
                    case 2:
                        if (data != null) {
                            // Code 2 resolves the returned URI to a file path; a blank result
                            // shows chat_no_pic and sends nothing.
                            String picPath = FileUtils.getPathFromUri(data.getData());
                            if (CommonUtils.isBlank(picPath)) {
                                Toast.makeText(this, R.string.chat_no_pic,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            sendCompressedPicture(picPath);
                        }
                        break;
                    case 3:

                        // Code 3 builds a FileVO from string extras of the chosen online-disk file
                        // and sends it as a file message.
                        String fileId = data.getStringExtra("fileId");
                        String fileuId = data.getStringExtra("fileuId");
                        String fileName = data.getStringExtra("fileName");
                        String totalSize = data.getStringExtra("totalSize");
                        String pathId = data.getStringExtra("pathId");
                        String ext = data.getStringExtra("ext");

                        FileVO file = new FileVO();
                        file.setId(fileId);
                        file.setUid(fileuId);
                        file.setName(fileName);
                        file.setSizeInBytes(totalSize);
                        file.setType(ext);
                        file.setPath(pathId);
                        ReceivedMessageBodyBean fileMessage = ImMessageSender
                                .getInstance().createFileMessage(targetUserId,
                                        targetName, getMessageType(), file);
                        chatAdapter.addMessage(fileMessage);
                        messageListView.setSelection(messageListView.getCount() - 1);
                        ImMessageSender.getInstance().sendMessage(fileMessage);
                        emojiPanel.setVisibility(View.GONE);
                        break;
                    case 4:

                        if (data != null) {
                            double latitude = data.getDoubleExtra("latitude", 0.0);// 获取纬度
                            double longitude = data.getDoubleExtra("longitude", 0.0);// 获取经度
                            String address = data.getStringExtra("address");
                            String name = data.getStringExtra("name");

                            // Code 4 needs a non-empty place name; without one a toast is shown
                            // and no location message is created.
                            if (name == null || name.equals("")) {
                                ToastUtils.showToastRes(getActivity(),
                                        R.string.unable_to_get_loaction);
                            } else {

                                ReceivedMessageBodyBean locationMessage = ImMessageSender
                                        .getInstance().createLocationMessage(
                                                getTargetId(), getChatTitle(),
                                                getMessageType(), latitude, longitude,
                                                address, name, "baidu");

                                chatAdapter.addMessage(locationMessage);
                                messageListView.setSelection(messageListView.getCount() - 1);
                                ImMessageSender.getInstance().sendMessage(locationMessage);
                                emojiPanel.setVisibility(View.GONE);
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                // A cancelled camera request opens the camera permission dialog.
                PermissionUtils.showCameraPermissionDialog(this);
            }
        } else if (resultCode == 7) {
            // 单选/多选发送原图
            ArrayList<String> originalPath = (ArrayList<String>) data
                    .getSerializableExtra("outputList");
            // Original pictures are sent one by one without compression.
            if (originalPath != null && originalPath.size() > 0) {
                for (String path : originalPath) {
                    sendOriginalPicture(path);
                }
            }
        }
    }

    /**
     * 切换到文本输入
     *
     * @param isEmojiEnable
     */
    private void toggleInputMode(boolean isEmojiEnable) {
        // Shows the text field, hides the recorder and swaps voice and keyboard buttons. For emoji
        // the keyboard is hidden and the more panel closed after 50 ms; otherwise the keyboard is
        // requested.
        inputEditText.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        audioRecordButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        if (isEmojiEnable) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    morePanel.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            showKeyboard();
        }
    }

    public void showKeyboard() {
        // softInputMode combines state and adjust flags, so the equality holds only when the
        // window mode is exactly SOFT_INPUT_STATE_HIDDEN with no adjust flag; a mode such as
        // STATE_HIDDEN plus ADJUST_RESIZE does not match and no keyboard is requested.
        int softInput = getWindow().getAttributes().softInputMode;
        if (softInput == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from inputEditText, so this works whichever view holds focus.
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /**
     * Saves the input draft when the activity stops.
     */
    @Override
    protected void onStop() {
        // Runs on every stop, even with empty text, so the stored draft always matches the field.
        ImMessageSender.getInstance().saveDraft(inputEditText.getText().toString(), buildRecentChat());
        super.onStop();
    }

    /**
     * The preview text is set only when the adapter's list is non-empty, taken from its last element.
     */
    private RecentChatVO buildRecentChat() {
        RecentChatVO recentChat = new RecentChatVO();

        recentChat.setTargetId(getTargetId());
        recentChat.setTargetName(getChatTitle());
        recentChat.setMsgType(getMessageType());
        // The avatar is the small avatar URL for the target id.
        recentChat.setAvatar(getAvatar());
        List<ReceivedMessageBodyBean> shownMessages = chatAdapter.getMessages();
        if (shownMessages != null && !shownMessages.isEmpty()) {
            // The preview is the text of the adapter's last list element, taken as it is without
            // re-sorting.
            recentChat.setMessage(shownMessages.get(shownMessages.size() - 1).getMessage().getMsg());
        }
        return recentChat;
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        // Clears the current-chat markers in ImHelper, then drops chatStartListener and subscribes
        // chatEndListener for this target.
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
        final List<String> targetUserIds = new ArrayList<>();
        targetUserIds.add(targetUserId);
        imProvider.unsubscribe(chatStartListener);
        // The start topic is unsubscribed and the end topic subscribed for this target before the
        // activity is torn down.
        imProvider.subscribe(chatEndListener);
        super.onDestroy();
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // The emoji fragment's backspace and emoji clicks are applied to inputEditText, which is
        // created in initInputBar.
        EmojiconsFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEditText, emojicon);
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        // Only messages for this target and the "user" type are added; a null message is ignored,
        // and the list is not scrolled.
        String msgTargetUserId = (String) event.getData("targetUserId");
        String msgMessageType = (String) event.getData("message_type");
        if (!(TextUtils.equals(msgTargetUserId, getTargetId()) && TextUtils.equals(msgMessageType, getMessageType()))) {
            return;
        }

        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        if (msg != null) {
            chatAdapter.addMessage(msg);
        }
    }

    @UIEventHandler(UIEventType.CommandClick)
    public void eventOnCommandClick(UIEvent event) {
        // Only the message type is checked here; the target id is not compared.
        ReceivedMessageLinkBean msgLink = (ReceivedMessageLinkBean) event.getData("message");
        if (msgLink == null || !TextUtils.equals(msgLink.getMessageType(), getMessageType())) {
            return;
        }

        String msgText = msgLink.getText();
        // One trailing newline is removed; "help\n" becomes "help", while "help\n\n" keeps one
        // newline.
        if (msgText.endsWith("\n")) {
            msgText = msgText.substring(0, msgText.length() - "\n".length());
        }

        // The text is shown, sent, and then the input is cleared, which also drops anything the
        // user had typed.
        ReceivedMessageBodyBean msg = ImMessageSender.getInstance().createTextMessage(
                targetUserId, targetName, getMessageType(), msgText);

        // Show the message on UI ASAP
        chatAdapter.addMessage(msg);
        messageListView.setSelection(messageListView.getCount() - 1);

        // Sending the message
        ImMessageSender.getInstance().sendMessage(msg);

        // Clear editing text
        inputEditText.setText("");
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");

        // Both id and type must match this chat, compared with CommonUtils.isEqual.
        if (!CommonUtils.isEqual(targetId, targetUserId) || !CommonUtils.isEqual(messageType, getMessageType())) {
            return;
        }

        // Code 10 clears and reloads the list; the flag set next makes the following
        // fetchLatestHistory call return at once.
        handler.sendEmptyMessage(10);

        skipNextHistoryLoad = true;
    }

    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent event) {
        String targetId2 = event.getString("targetUserId");
        String targetMessageType = event.getString("message_type");

        // Acks for other chats or types are ignored.
        if (!(TextUtils.equals(targetMessageType, getMessageType()) && TextUtils.equals(targetId2, targetUserId))) {
            return;
        }

        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");

        List<ReceivedMessageBodyBean> currentList = chatAdapter.getMessages();
        // A null adapter list means there is nothing to update.
        if (currentList == null) {
            return;
        }

        int size = currentList.size();
        if (size > 0) {
            boolean replaced = false;
            // Find the message in chat adapter and update it
            for (int i = currentList.size() - 1; i >= 0; i--) {
                if (msg.equals(currentList.get(i))) {
                    currentList.set(i, msg);
                    replaced = true;
                    break;
                }
            }
            // Append the received message at the end.
            if (!replaced) {
                currentList.add(msg);
            }

            // Also check whether the single-chat is permitted.
            try {
                // For a contact-not-permitted notice, the list message whose id equals the
                // notice's message id gets time one less than the notice and local status 1; a
                // notice at time 1000 puts it at 999, so it sorts just before the notice.
                if (MessageUtils.isContactNoImPermitMsg(msg)) {
                    String permitMessageId = msg.getMessage().getId();
                    for (int i = currentList.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(permitMessageId, currentList.get(i).getId())) {
                            ReceivedMessageBodyBean permitMsg = currentList.get(i);
                            permitMsg.setTime(msg.getTime() - 1);
                            permitMsg.setLocalMsgStatus(1);
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (size == 0) {
            // An empty list just receives the acked message.
            currentList.add(msg);
        }

        // The list is sorted after any insertion so an appended ack lands in time order, then the
        // adapter is told to redraw.
        Collections.sort(currentList);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isMessageSelectable(ReceivedMessageBodyBean msg) {
        // A message belongs to this chat when its type is "user" and the target is either its
        // sender or its recipient.
        return CommonUtils.isEqual(msg.getType(), getMessageType())
                && (CommonUtils.isEqual(targetUserId, msg.getSender())
                || CommonUtils.isEqual(msg.getRecipient(), targetUserId));
    }

    @UIEventHandler(UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        // Only self-sent messages of this chat react; local status 1 leads to a resend
        // confirmation, other statuses do nothing.
        if (!isMessageSelectable(msg) || !MessageUtils.isSelfSent(msg)) {
            return;
        }
        if (msg.getLocalMsgStatus() == 1) {
            // Resend the message
            selectedMessage = msg;

            ConfirmDialog dialog = this.getConfirmDialog();
            dialog.setMessage(R.string.confirm_resend_message);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMessage != null) {
                        resendSelectedMessage();
                    }
                }
            });
            dialog.show();
        }
    }

    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        String errorMsg = event.getString("errmsgstr");
        // The server's error text is shown on the UI thread and the list is reloaded from the
        // database through code 10.
        if (isMessageSelectable(msg) && MessageUtils.isSelfSent(msg)) {
            ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
            handler.sendEmptyMessage(10);
        }
    }

    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("data");
        String userId = UserProfileManager.getInstance().getUserId();
        // The event applies when the target sent it, or when the current user sent it to the
        // target.
        if (CommonUtils.isEqual(msg.getSender(), targetUserId)
                || (CommonUtils.isEqual(msg.getSender(), userId) && CommonUtils.isEqual(msg.getRecipient(), targetUserId))) {
            // Outside friend-only mode isFriend and the bars are left unchanged.
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                isFriend = true;
                waitUserContainer.setVisibility(View.GONE);
                chatBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("data");
        String userId = UserProfileManager.getInstance().getUserId();
        if (CommonUtils.isEqual(msg.getSender(), targetUserId)
                || (CommonUtils.isEqual(msg.getSender(), userId) && CommonUtils.isEqual(msg.getRecipient(), targetUserId))) {
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                // The hint is rebuilt with targetName and the chat bar is replaced by the waiting
                // container.
                String pre_send = getActivity().getResources().getString(
                        R.string.not_friend);
                isFriend = false;
                String tip = String.format(pre_send, targetName);
                waitUserContainer.setVisibility(View.VISIBLE);
                chatBarContainer.setVisibility(View.GONE);
                hintText.setText(tip);
            }
        }
    }

    public String getAvatar() {
        // Used for the recent-chat avatar stored with the draft.
        return ImUrls.getSmallAvatarUrl(getTargetId());
    }

    @Override
    public String getTargetId() {
        return targetUserId;
    }

    @Override
    public String getMessageType() {
        // The constant "user" type is what the filters, database queries, draft summary and
        // outgoing messages all use for this screen.
        return "user";
    }

    @Override
    public String getChatTitle() {
        // The title is the "name" extra, also used for the secure chat, location messages and the
        // draft summary.
        return targetName;
    }
}
