/*
 * Runs a group chat screen. It loads history, sends text, voice, picture, location and video
 * messages, and keeps the list in step with UI events. History goes through loadMessages, which
 * reads the local database and, when fewer than 20 messages are stored and the socket is
 * connected, first fetches a server page; both paths end in showMessages on the handler.
 * showMessages sets lastLoadTime and timeTag from the earliest message shown, and these bound the
 * next pull-to-refresh page. getMessageType drives every query, message, event filter and detail
 * screen, and the chat-start subscription sent in onCreate is paired with a chat-end one in
 * onDestroy.
 */
package com.neusoft.snap.activities.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.DateFormatter;
import com.neusoft.nmaf.contact.FileUtils;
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
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamInfoActivity;
import com.neusoft.snap.activities.group.team.TeamMainActivity;
import com.neusoft.snap.adapter.ChatMessageAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.views.ptr.PtrUtils;
import com.neusoft.snap.views.ptr.RefreshHeaderView;
import com.neusoft.snap.vo.RecentChatVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组聊天: 讨论组("group")和团队群("teamGroup", team_group_flag);
 * 会议、活动、党课群是只改消息类型的子类
 */
public class TalkGroupChatActivity extends BaseChatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Taken from the discussionGroupId extra and used throughout as the chat target, the
     * subscription id and the database key.
     */
    protected String groupId;
    protected String groupName;
    protected String creatorId;
    /**
     * Used only when building the draft's recent-chat entry in onStop.
     */
    protected String groupAvatar;
    /**
     * Chooses between the two message types in getMessageType.
     */
    private boolean teamFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("discussionGroupId");
        groupName = intent.getStringExtra("name");
        creatorId = intent.getStringExtra("creatorId");
        groupAvatar = intent.getStringExtra("team_group_avatar");
        teamFlag = intent.getBooleanExtra("team_group_flag", false);
        // A positive start time together with searchFlag puts the first load into search mode,
        // which shows only local messages after that time, listed from the top.
        startTime = intent.getLongExtra("time", 0);
        scrollToTop = intent.getBooleanExtra("searchFlag", false) && startTime > 0;
        // Set for the life of the screen and reset to empty strings in onDestroy.
        ImHelper.currentChatId = groupId;
        ImHelper.currentChatType = getMessageType();
        imProvider = ImProvider.getInstance();
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        // The adapter must exist before initViews, which attaches it to the list view.
        chatAdapter = new ChatMessageAdapter(this, cachedMessages, groupId, getMessageType());
        initViews();
        // Restored after initViews has attached the text watcher, so a non-empty draft also shows
        // the send button instead of the more button.
        inputEditText.setText(intent.getStringExtra("DRAFT"));
        // Announces that this chat is open. onDestroy sends the matching end topic, and a socket
        // reconnect sends the start topic again.
        subscribeChatState(Constant.Topic.MOBILE_GROUP_CHAT_START);
        loadMessages(false);
        ConversationSorter.markConversationRead(groupId, getMessageType());
    }

    @Override
    protected void initChatView() {
        // showMessages posts every list update through this handler.
        handler = new Handler();
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(groupName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupDetail();
            }
        });
        registerSensor();
        messageListView = (ListView) findViewById(R.id.mListView);
        messageListView.setAdapter(chatAdapter);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        RefreshHeaderView refreshHeader = new RefreshHeaderView(this);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down loads the next older page, bounded by lastLoadTime and timeTag.
                loadMessages(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is offered only when the content can be pulled down, that is, when it
                // cannot scroll further up.
                return PtrUtils.checkContentCanBePulledDown(frame, content, header);
            }
        });
        findViewById(R.id.wait_user_container).setVisibility(View.GONE);
        findViewById(R.id.security_chat_bar_container).setVisibility(View.VISIBLE);
        emojiPanel = (LinearLayout) findViewById(R.id.layout_more);
        morePanel = (LinearLayout) findViewById(R.id.layout_add);
        inputBar = (LinearLayout) findViewById(R.id.layout_emo);
        emojiButton = (Button) findViewById(R.id.btn_chat_emo);
        moreButton = (Button) findViewById(R.id.btn_chat_add);
        keyboardButton = (Button) findViewById(R.id.btn_chat_keyboard);
        voiceButton = (Button) findViewById(R.id.btn_chat_voice);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        inputEditText = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        for (int id : new int[]{R.id.btn_chat_emo, R.id.btn_chat_add, R.id.btn_chat_keyboard, R.id.btn_chat_voice,
                R.id.btn_chat_send, R.id.edit_user_comment, R.id.tv_picture, R.id.tv_camera, R.id.tv_location,
                R.id.tv_card, R.id.tv_video}) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.tv_pan, R.id.tv_sec_chat, R.id.tv_meet_voice, R.id.tv_meet_video}) {
            findViewById(id).setVisibility(View.GONE);
        }
        // Only team groups get a link to the team main screen; other message types leave the more
        // panel without it.
        if ("teamGroup".equals(getMessageType())) {
            addMoreEntry(R.string.team_main, new Intent(this, TeamMainActivity.class).putExtra("TEAM_TEAM_ID", groupId)
                    .putExtra("TEAM_TEAM_NAME", groupName).putExtra("creatorId", creatorId));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
        audioRecordButton = (AudioRecorderButton) findViewById(R.id.btn_speak);
        audioRecordButton.setFlag(2);
        // Voice recordings are addressed to the group id.
        audioRecordButton.setTargetUserId(groupId);
        audioRecordButton.setAudioFinshRecoderListener(new AudioRecorderButton.AudioRecordListener() {
            @Override
            public void onRecordFinished(double seconds, String filePath) {
                // A finished recording becomes a voice message with its file path and length, and
                // goes through send just like typed text.
                send(ImMessageSender.getInstance().createVoiceMessage(groupId, groupName, getMessageType(), filePath, seconds));
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly one of the send and more buttons is visible: send while there is text,
                // more while the box is empty.
                sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                moreButton.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** 更多面板里的一个入口(团队动态, 会议记录, 活动记录, 党课记录 ...) */
    protected void addMoreEntry(int label, final Intent intent) {
        // Entries are appended to morePanel, so they appear in the order addMoreEntry is called;
        // the padding is in pixels.
        TextView entry = new TextView(this);
        entry.setText(label);
        entry.setPadding(24, 24, 24, 24);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        morePanel.addView(entry);
    }

    /** 群资料: 讨论组打开群详情, 其余打开团队资料(4 会议, 5 活动, 6 党课) */
    private void openGroupDetail() {
        if (TextUtils.equals("group", getMessageType())) {
            ContactHelper.openTalkGroupDetail(this, groupId, groupName, creatorId);
        } else {
            // Maps the type to an index: groupActivity gives 1, so "5" is passed. teamGroup is not
            // in the list, so indexOf gives -1 and null is passed.
            int i = Arrays.asList("groupMeeting", "groupActivity", "groupCourse").indexOf(getMessageType());
            TeamInfoActivity.start(this, groupId, groupName, i < 0 ? null : String.valueOf(4 + i));
        }
    }

    private void subscribeChatState(final Constant.Topic topic) {
        // The listener's topic is the topic string with the group id appended, which identifies
        // this subscription.
        imProvider.subscribeWithIds(topic.getTopicStr(), Collections.singletonList(groupId), new ImMessageListener() {
            @Override
            public String getTopic() {
                return topic.getTopicStr() + groupId;
            }
        });
    }

    /**
     * 本地不足20条时向服务器取更早的记录(游标为最早一条的时间); 搜索进入时只读该时间之后的本地记录
     */
    private void loadMessages(final boolean older) {
        // Search mode applies only to the first load; a later pull-to-refresh takes the normal
        // path even when the screen was opened from search.
        boolean search = scrollToTop && !older;
        final List<ReceivedMessageBodyBean> local = parseMessageList(search
                ? dbManager.getMessagesAfter(groupId, getMessageType(), startTime)
                : dbManager.getMessages(groupId, getMessageType(), lastLoadTime));
        // Enough local messages, search mode or no connection each skip the server. For example,
        // 25 stored messages are shown directly, while 12 lead to a fetch.
        if (local.size() >= 20 || search || !ImHelper.isConnected()) {
            showMessages(local, older);
            return;
        }
        // Sorted so that element 0 supplies the cursor time sent to the server.
        Collections.sort(local);
        if (local.size() > 0) {
            timeTag = String.valueOf(local.get(0).getTime());
        } else if (!older) {
            timeTag = "now";
        }
        final Map<String, String> params = new HashMap<>();
        params.put("id", groupId);
        params.put("cursor", timeTag);
        // The expected topic is built from the same template and parameters, so the listener can
        // ignore replies meant for another cursor.
        final String topic = DateFormatter.formatTemplate(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params);
        imProvider.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), params, new ImMessageListener() {
            @Override
            public String getTopic() {
                return topic;
            }

            @Override
            public void onMessage(GroupListResponse response) {
                if (!topic.equals(response.getTopic())) {
                    return;
                }
                List<ReceivedMessageBodyBean> list = new ArrayList<>();
                if (response.getData() != null && response.getData().getDatas() != null) {
                    list.addAll(response.getData().getDatas());
                }
                // Server messages are stamped with this chat's type and saved locally, so later
                // loads can find them in the database.
                for (ReceivedMessageBodyBean bean : list) {
                    bean.setType(getMessageType());
                    ImMessageSender.getInstance().saveMessage(bean, getMessageType(), false);
                }
                // Local messages are appended after the server page, and showMessages sorts the
                // combined list.
                list.addAll(local);
                showMessages(list, older);
                // The subscription is removed after the first matching reply, so each fetch
                // answers only once.
                imProvider.removeSubscriptionWithParams(Constant.Topic.MOBILE_GROUP_HISTORY, params);
            }
        });
    }

    private void showMessages(final List<ReceivedMessageBodyBean> list, final boolean older) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh load replaces the adapter's contents, but first carries over anything
                // already in it that the new list lacks.
                if (!older) {
                    for (ReceivedMessageBodyBean m : chatAdapter.getMessages()) if (!list.contains(m)) list.add(m); // sent while loading
                    chatAdapter.getMessages().clear();
                }
                chatAdapter.addMessages(list);
                // After sorting, element 0's time becomes lastLoadTime and timeTag, the bound for
                // the next older page.
                Collections.sort(list);
                if (list.size() > 0) {
                    lastLoadTime = list.get(0).getTime();
                    timeTag = String.valueOf(lastLoadTime);
                }
                refreshLayout.refreshComplete();
                // An older page selects row list.size() - 1, so 15 older messages select row 14.
                // Search mode shows the top row; otherwise the last row is shown.
                messageListView.setSelection(older ? list.size() - 1 : scrollToTop ? 0 : messageListView.getCount() - 1);
            }
        });
    }

    private void send(ReceivedMessageBodyBean message) {
        // The message is shown before it is sent; a later SendMsgFail event for this chat reloads
        // the list.
        chatAdapter.addMessage(message);
        messageListView.setSelection(messageListView.getCount() - 1);
        ImMessageSender.getInstance().sendMessage(message);
        emojiPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_chat_send) {
            String text = inputEditText.getText().toString();
            // Empty text is refused with a toast and over-long text with a popup; in neither case
            // is the box cleared.
            if (text.length() == 0) {
                Toast.makeText(this, R.string.sendcontentconnotbenull, Toast.LENGTH_SHORT).show();
            } else if (text.length() > Constant.MAX_TEXT_MSG_LENGTH) {
                showPopupMessage(getString(R.string.tip_msg_max_length));
            } else {
                ImMessageSender sender = ImMessageSender.getInstance();
                // Text recognised as a web URL is sent as a URL message, anything else as plain
                // text.
                send(SnapUtils.isWebUrl(text) ? sender.createUrlMessage(groupId, groupName, getMessageType(), text)
                        : sender.createTextMessage(groupId, groupName, getMessageType(), text));
                // Clearing the box also fires the watcher, which swaps the send button back for
                // more.
                inputEditText.setText("");
            }
        } else if (id == R.id.btn_chat_emo || id == R.id.btn_chat_add) {
            hideKeyboard();
            boolean more = id == R.id.btn_chat_add;
            // The panel opens when emojiPanel is hidden, or when it is shown in the other mode.
            // For example, with emojiPanel showing and morePanel gone, tapping more switches to
            // morePanel, and tapping more again closes the panel.
            boolean open = emojiPanel.getVisibility() != View.VISIBLE || (morePanel.getVisibility() == View.VISIBLE) != more;
            emojiPanel.setVisibility(open ? View.VISIBLE : View.GONE);
            morePanel.setVisibility(open && more ? View.VISIBLE : View.GONE);
            // inputBar is hidden only while morePanel is open.
            inputBar.setVisibility(open && more ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_chat_voice) {
            hideKeyboard();
            switchToVoiceInput();
        } else if (id == R.id.btn_chat_keyboard) {
            inputEditText.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
            audioRecordButton.setVisibility(View.GONE);
            inputEditText.requestFocus();
        } else if (id == R.id.edit_user_comment) {
            emojiPanel.setVisibility(View.GONE);
        } else if (id == R.id.tv_picture) {
            openImageSelector();
        } else if (id == R.id.tv_camera) {
            takePhoto();
        } else if (id == R.id.tv_location) {
            openLocationSelect();
        } else if (id == R.id.tv_card) {
            openSelectMembers();
        } else if (id == R.id.tv_video) {
            openVideoRecorder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read as resultCode == 7 || (resultCode == RESULT_OK && requestCode == 66). Result code 7
        // sends every listed path as an original picture, request 66 sends them compressed, and a
        // missing list sends nothing.
        if (resultCode == 7 || resultCode == RESULT_OK && requestCode == 66) {
            ArrayList<String> paths = data == null ? null : (ArrayList<String>) data.getSerializableExtra("outputList");
            for (String path : paths == null ? new ArrayList<String>() : paths) {
                if (resultCode == 7) {
                    sendOriginalPicture(path);
                } else {
                    sendCompressedPicture(path);
                }
            }
        } else if (resultCode != RESULT_OK) {
            // Any other result that is not RESULT_OK is dropped.
            return;
        } else if (requestCode == 1) {
            // The camera result carries no path; it is read back from UserPreferences.
            sendCompressedPicture(UserPreferences.getInstance().getChatCameraPicPath());
        } else if (requestCode == 2 && data != null) {
            String path = FileUtils.getPathFromUri(data.getData());
            if (TextUtils.isEmpty(path)) {
                // A gallery URI that cannot be resolved to a path gives a toast instead of a
                // message.
                Toast.makeText(this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
            } else {
                sendCompressedPicture(path);
            }
        } else if (requestCode == 4 && data != null) {
            String name = data.getStringExtra("name");
            // A location without a name is not sent; missing coordinates default to 0.0.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToastRes(getActivity(), R.string.unable_to_get_loaction);
            } else {
                send(ImMessageSender.getInstance().createLocationMessage(groupId, groupName, getMessageType(),
                        data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0),
                        data.getStringExtra("address"), name, "baidu"));
            }
        } else if (requestCode == 6 && data != null) {
            send(ImMessageSender.getInstance().createVideoMessage(groupId, groupName, getMessageType(),
                    data.getStringExtra("video_uri"), data.getStringExtra("video_screenshot")));
        }
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEditText, emojicon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any recording in progress when the screen leaves the foreground.
        audioRecordButton.stopRecording();
    }

    @Override
    protected void onStop() {
        RecentChatVO recentChat = new RecentChatVO();
        recentChat.setTargetId(groupId);
        recentChat.setTargetName(groupName);
        recentChat.setMsgType(getMessageType());
        recentChat.setAvatar(groupAvatar);
        recentChat.setCreatorId(creatorId);
        // On every stop, before super.onStop, the current input is saved as a draft against this
        // chat's recent entry.
        ImMessageSender.getInstance().saveDraft(inputEditText.getText().toString(), recentChat);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears what onCreate set, so no chat counts as current once this screen is gone.
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
        subscribeChatState(Constant.Topic.MOBILE_GROUP_CHAT_END);
        super.onDestroy();
    }

    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent event) {
        subscribeChatState(Constant.Topic.MOBILE_GROUP_CHAT_START);
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent event) {
        // Only messages addressed to this group id, of this chat's type and carrying a message
        // object are added.
        if (TextUtils.equals((String) event.getData("targetUserId"), groupId)
                && TextUtils.equals((String) event.getData("message_type"), getMessageType())
                && event.getData("message") != null) {
            chatAdapter.addMessage((ReceivedMessageBodyBean) event.getData("message"));
        }
    }

    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent event) {
        // Acks pass through the same filter as received messages.
        eventOnReceivedMsg(event);
    }

    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent event) {
        ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) event.getData("message");
        // Only failures of this chat's messages react: the error text is toasted and the list is
        // reloaded with lastLoadTime reset to 0.
        if (msg != null && isMessageSelectable(msg)) {
            ToastUtils.showToastOnUiThread(getActivity(), event.getString("errmsgstr"));
            lastLoadTime = 0;
            loadMessages(false);
        }
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent event) {
        if (CommonUtils.isEqual(event.getString("targetId"), groupId)
                && CommonUtils.isEqual(event.getString("messageType"), getMessageType())) {
            // Clearing the adapter and resetting lastLoadTime makes the next load start again from
            // 0.
            chatAdapter.getMessages().clear();
            chatAdapter.notifyDataSetChanged();
            lastLoadTime = 0;
        }
    }

    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent event) {
        String name = (String) event.getData("group_new_name");
        if (TextUtils.equals((String) event.getData("groupId"), groupId) && !TextUtils.isEmpty(name)) {
            // groupName is updated as well, so later messages and the saved draft carry the new
            // name.
            groupName = name;
            titleBar.setTitle(name);
        }
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        if (TextUtils.equals((String) event.getData("groupId"), groupId)) {
            // Shows the reason text that came with the exit event.
            showGroupChangeInfoDialog((String) event.getData("group_exit_reason_msg"));
        }
    }

    @Override
    protected boolean isMessageSelectable(ReceivedMessageBodyBean msg) {
        // A message belongs here only if both its type and its recipient match this chat.
        return CommonUtils.isEqual(msg.getType(), getMessageType()) && CommonUtils.isEqual(msg.getRecipient(), groupId);
    }

    @Override
    public String getTargetId() {
        return groupId;
    }

    @Override
    public String getMessageType() {
        // Every message created, queried or filtered here uses this value, so an override in a
        // subclass changes all of them at once.
        return teamFlag ? "teamGroup" : "group";
    }

    @Override
    public String getChatTitle() {
        return groupName;
    }
}
