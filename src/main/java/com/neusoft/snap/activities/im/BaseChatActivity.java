/*
 * Provides the shared base for chat screens: subclasses build the views in initChatView and supply
 * the target id, message type, title and which messages may be long-pressed, while this class
 * handles sending cards, pictures, photos, video and location, plus the message context menu. A
 * long-press stores the message in selectedMessage, and the copy, delete and resend helpers use it
 * and then clear it. Media actions first pass a runtime permission request and then start an
 * activity with a request code. Picture sends build the message on a worker thread, then add it to
 * chatAdapter and send it on the UI thread. Recall, collect and cloud-file checks post to IM URLs
 * with a loading indicator, and UI events update the title on connection changes and drop deleted
 * messages.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.ChatMessageAdapter;
import com.neusoft.snap.adapter.ChatPhotoAdapter;
import com.neusoft.snap.activities.map.LocationSelectActivity;
import com.neusoft.snap.activities.smallvideo.SmallVideoRecorderActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.runtime.permission.request.PermissionGroups;
import com.runtime.permission.request.PermissionRequest;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioPlayerManager;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.belrorix.emoji.EmojiconEditText;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 :聊天界面 <br/>
 */
public abstract class BaseChatActivity extends NmafFragmentActivity implements SensorEventListener {

    /**
     * Called from onCreate right after super.onCreate and before the clipboard, sensor, wake lock
     * and Gson fields are set, so implementations must not use those fields yet.
     */
    protected abstract void initChatView();

    /**
     * Static, so every chat screen instance shares one list; the delete and refresh handlers
     * remove messages from it as well as from chatAdapter so the two stay in step.
     */
    public static List<ReceivedMessageBodyBean> messageList = new ArrayList<ReceivedMessageBodyBean>();

    protected ChatMessageAdapter chatAdapter; // 聊天记录Adapter
    protected ClipboardManager clipboardManager;
    protected SensorManager sensorManager;// 距离感应器
    protected Sensor proximitySensor;

    /**
     * Holds the paths of the chosen pictures keyed by an integer. The batch senders clear this
     * field map only after every entry has been sent.
     */
    protected HashMap<Integer, String> selectPicHashMap = new HashMap<Integer, String>();

    /**
     * 获取消息接收人/聊天群组Id
     *
     * @return
     */
    public abstract String getTargetId();

    /**
     * 获取消息类型
     *
     * @return
     */
    public abstract String getMessageType();

    /**
     * 获取聊天标题
     *
     * @return
     */
    public abstract String getChatTitle();

    protected SnapDBManager dbManager;

    protected ImProvider imProvider;

    public ChatPhotoAdapter headerAdapter;

    protected LinearLayout waitUserContainer;
    protected LinearLayout chatBarContainer;
    protected LinearLayout sendTypeLayout;
    protected LinearLayout sendPicLayout;
    protected TextView securityChatText;
    protected TextView meetVoiceText;
    protected TextView descText;
    protected TextView extraText;

    protected TextView pictureText;
    protected TextView cameraText;
    protected TextView locationText;
    protected TextView panText;
    protected TextView cardText;
    protected TextView videoText;

    protected EmojiconEditText inputEditText; // 输入编辑框
    protected LinearLayout inputBar; // 输入框父控件
    protected AudioRecorderButton audioRecordButton; // 录音
    protected LinearLayout emojiPanel;
    protected LinearLayout morePanel;
    protected LinearLayout sendTypeNextLayout;
    protected Button emojiButton;
    protected Button moreButton;
    protected Button sendButton;
    protected Button keyboardButton;
    protected Button voiceButton;
    protected TextView hintText;
    protected ListView messageListView; // 聊天记录
    protected PtrFrameLayout refreshLayout;// 下拉刷新

    private ConfirmDialog confirmDialog;

    /**
     * Read once when the activity object is constructed. The recall check compares each message's
     * sender to this id.
     */
    protected String currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
    protected Integer newMsgCount = 0;
    protected List<ReceivedMessageBodyBean> cachedMessages = new ArrayList<ReceivedMessageBodyBean>();
    protected RecyclerView recyclerView;// 图片预览区域
    protected TextView picSendText;
    protected TextView picCancelText;
    protected SnapTitleBar titleBar = null;
    protected TextView picSizeText;
    /**
     * Set by the long-press handler before the menu opens. Copy, delete and resend read it and
     * then reset it to null, so a second call without a new long-press does nothing.
     */
    protected ReceivedMessageBodyBean selectedMessage = null;
    protected Handler handler = null;
    /**
     * Chat列表加载时间戳标记 "now" 或 ReceivedMessageBodyBean.getId()
     */
    protected String timeTag = "now";
    /** 最后加载时间 */
    protected long lastLoadTime = 0;
    /** true once the database has no older page, so later pulls load from the server */
    protected boolean localHistoryExhausted = false;
    /** 标记是否正在上传图片或者文件 */
    protected boolean isUploading = false;
    /** 聊天对方是否是好友 */
    protected boolean isFriend = false;
    protected boolean scrollToTop = false;
    private PowerManager.WakeLock wakeLock = null;
    /** json转对象辅助 */
    protected Gson gson = null;
    /** 当前页数 */
    protected int pageNumber = 0;
    protected long startTime;

    /**
     * Created lazily by showPopupMessage and then reused, so only one popup instance exists per
     * activity.
     */
    private MessageDialog popupDialog = null;

    // 显示接入中
    protected void showConnectingTitle() {
        // The title changes only when the socket is down and the title bar exists; otherwise the
        // current title is left as it is.
        if (!ImHelper.isConnected() && titleBar != null) {
            titleBar.setTitle(getResources().getString(R.string.websocket_connectting));
        }
    }

    /**
     * 打开本地文件选择器
     */
    public void openImageSelector() {
        // Launches the library's image selector with this activity as the caller; the numeric and
        // boolean arguments are passed to the library unchanged.
        ImageSelectorActivity.start(BaseChatActivity.this, 9, 1, true,
                true, true, false);
    }

    /**
     * 打开地图选择界面
     */
    public void openLocationSelect() {
        // onGranted opens the location picker with request code 4, which onActivityResult must
        // match; onDenied shows the location permission dialog.
        PermissionRequest.with(getActivity())
                .permissions(PermissionGroups.LOCATION)
                .request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        startActivityForResult(new Intent(getActivity(), LocationSelectActivity.class), 4);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
                    }
                });

    }

    /**
     * 打开联系人选择界面
     */
    public void openSelectMembers() {
        // Opens the member picker in select mode with an empty exclude list and a maximum of one
        // member, so the callback receives a single contact.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMembersActivity.class);

        SelectMembersHelper.setSelectMode(intent);
        intent.putStringArrayListExtra("myExcludeUserIds", new ArrayList<String>());
        intent.putExtra("myMaxSelectMembers", 1);

        SelectMembersHelper.setListener(new ContactSelectCallback() {

            @Override
            public void onSelected(List<SelectBaseVO> result, List<Activity> currentActivity) {

                // Takes only the first entry and casts it, which depends on the one-member limit
                // set above and on the picker returning ContactsInfoVO items.
                ContactsInfoVO contactInfo = (ContactsInfoVO) result.get(0);

                sendContactCard(contactInfo);

                // Closes the picker activities that the selection flow hands back, after the card
                // message has already been queued.
                finishSelection(currentActivity);
            }
        });

        startActivity(intent);
    }

    /**
     * Builds a card from the contact's id and name and sends it to this chat. A null contact
     * returns without doing anything.
     */
    public void sendContactCard(ContactsInfoVO contactInfo) {
        if (contactInfo == null)
            return;

        String strUserId = contactInfo.getUserId();
        String strUserName = contactInfo.getUserName();

        CardVO cardVO = new CardVO(strUserId, strUserName);

        List<PersonalInfoVO.DepInfo> listDeptInfo = JsonUtils.fromJsonList(contactInfo.getDeptInfos(), PersonalInfoVO.DepInfo.class);

        // Only the first department is used; the loop breaks after one pass. For example,
        // departments A then B give a card department of A, and a null or empty list gives the
        // undefined-position text.
        if (listDeptInfo != null && listDeptInfo.size() > 0) {
            for (PersonalInfoVO.DepInfo value : listDeptInfo) {
                cardVO.setDepartName(value.dept);
                break;
            }
        } else {
            cardVO.setDepartName(getString(R.string.position_undefined));
        }

        final ReceivedMessageBodyBean cardMessage = ImMessageSender.getInstance().createCardMessage(getTargetId(),
                getChatTitle(), getMessageType(), cardVO);
        // The message goes into the adapter and the list scrolls to the last row before sending,
        // so the bubble appears at once and its state can update while the send is in progress.
        chatAdapter.addMessage(cardMessage);
        messageListView.setSelection(messageListView.getCount() - 1);
        ImMessageSender.getInstance().sendMessage(cardMessage);
    }

    /**
     * 打开视频录制界面
     */
    public void openVideoRecorder() {
        // Records the click time in PermissionUtils before the permission request starts.
        PermissionUtils.lastClickTime = System.currentTimeMillis();

        PermissionRequest.with(getActivity())
                .permissions(PermissionGroups.CAMERA)
                .request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        // The microphone is requested only after the camera is granted, and the
                        // recorder opens with request code 6 only when both are granted; each
                        // denial shows the dialog for the permission that was refused.
                        PermissionRequest.with(getActivity())
                                .permissions(PermissionGroups.MICROPHONE)
                                .request(new PermissionRequest.Callback() {
                                    @Override
                                    public void onGranted(int requestCode) {
                                        startActivityForResult(new Intent(getActivity(), SmallVideoRecorderActivity.class), 6);
                                    }

                                    @Override
                                    public void onDenied(int requestCode) {
                                        showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
                                    }
                                });
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
                    }
                });
    }

    /** Ends a pull from an IM callback thread: the layout is told on the UI thread. */
    protected static void endPull(final PtrFrameLayout layout) {
        // Posting to the layout's own queue runs refreshComplete on the UI thread, so IM callbacks
        // on other threads can end the pull-to-refresh animation. The method is static and takes
        // the layout as a parameter, so it does not read this activity's fields.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.refreshComplete();
            }
        });
    }

    /**
     * Hands the stored message to the sender for another send attempt and clears the selection;
     * with no selection the method does nothing.
     */
    protected void resendSelectedMessage() {
        if (null != selectedMessage) {
            ReceivedMessageBodyBean messageBodyBean = selectedMessage;
            ImMessageSender.getInstance().resendMessage(messageBodyBean);
            selectedMessage = null;
        }
    }

    /**
     * 删除选 中的消息
     */
    protected void deleteSelectedMessage() {
        // The selection is copied into a local and cleared right after the asynchronous call
        // starts, so a new long-press during the request does not change which message is deleted.
        if (null != selectedMessage) {
            final ReceivedMessageBodyBean messageBodyBean = selectedMessage;
            showLoading();
            ImMessageSender.getInstance().sendMessageWithCallback(messageBodyBean, new ImCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    // Removes the object the callback returns, not the local copy, from both the
                    // static list and the adapter, then redraws the list.
                    ReceivedMessageBodyBean deletedMsgBodyBean = (ReceivedMessageBodyBean) data;
                    BaseChatActivity.messageList.remove(deletedMsgBodyBean);
                    chatAdapter.removeMessage(deletedMsgBodyBean);
                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String error) {
                    hideLoading();
                    // Failure toasts go through the UI-thread helper because the callback thread
                    // is not guaranteed to be the main thread.
                    ToastUtils.showToastOnUiThread(BaseChatActivity.this.getActivity(), error);
                }
            });
            selectedMessage = null;
        }
    }

    /**
     * Cpoy message by clicked chat message item
     */
    protected void copySelectedMessage() {
        // Puts the message's plain text on the system clipboard under the label text, shows the
        // success toast, and clears the selection.
        if (null != selectedMessage) {
            // Copy message's text to system's clipboard
            ClipData clip = ClipData.newPlainText("text", MessageUtils.getMsgText(selectedMessage));
            ToastUtils.showToastRes(BaseChatActivity.this.getActivity(), R.string.copy_msg_success);
            clipboardManager.setPrimaryClip(clip);
            selectedMessage = null;
        }
    }

    /**
     * Wraps every body in one list and parses them with a single Gson call. gson is created in
     * onCreate, so this method must be called after onCreate.
     */
    @SuppressWarnings("serial")
    protected List<ReceivedMessageBodyBean> parseMessageList(List<MessageVO> messageVOs) {
        List<ReceivedMessageBodyBean> result = new ArrayList<ReceivedMessageBodyBean>();
        List<String> jsonBodyList = new ArrayList<String>();
        for (MessageVO vo : messageVOs) {
            jsonBodyList.add(vo.getBody());
        }

        // List.toString joins the bodies as [b1, b2], which is a JSON array when each body is a
        // JSON object. For example, {"id":"a"} and {"id":"b"} become [{"id":"a"}, {"id":"b"}], and
        // an empty input becomes [] and parses to an empty list.
        result = gson.fromJson(jsonBodyList.toString(), new TypeToken<ArrayList<ReceivedMessageBodyBean>>() {
        }.getType());

        if (result != null) {
            for (ReceivedMessageBodyBean item : result) {
                // Only items with local status 2 are changed. If ImProvider still has a pending
                // entry with the same id, that entry's status is copied; otherwise the status
                // becomes 1. Every other status is kept as parsed.
                if (2 == item.getLocalMsgStatus()) {
                    if (ImProvider.getInstance().getPendingMessages().containsKey(item.getId())) {
                        ReceivedMessageBodyBean pendingMsgBody = ImProvider.getInstance().getPendingMessages().get(item.getId());
                        item.setLocalMsgStatus(pendingMsgBody.getLocalMsgStatus());
                    } else {
                        item.setLocalMsgStatus(1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 发送压纩图片
     *
     * @param selectPicHashMap
     */
    protected void sendCompressedPictures(HashMap<Integer, String> selectPicHashMap) {
        // Entries are visited in HashMap iteration order, not key order. At the first null path or
        // the literal text null, the method shows a toast and returns. Sends started for earlier
        // entries still go ahead, and the field map is not cleared in that case.
        for (Map.Entry entry : selectPicHashMap.entrySet()) {
            String picPath = entry.getValue().toString();
            if (null == picPath || picPath.equals("null")) {
                Toast.makeText(BaseChatActivity.this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendCompressedPicture(picPath);
            }
        }
        // The field map is the one cleared, whichever map was passed in.
        this.selectPicHashMap.clear();
    }

    /**
     * 发送原图
     *
     * @param selectPicHashMap
     */
    protected void sendOriginalPictures(HashMap<Integer, String> selectPicHashMap) {
        // Works the same way as the compressed batch, but each path is sent without compression.
        for (Map.Entry entry : selectPicHashMap.entrySet()) {
            String picPath = entry.getValue().toString();
            if (null == picPath || picPath.equals("null")) {
                Toast.makeText(BaseChatActivity.this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendOriginalPicture(picPath);
            }
        }
        this.selectPicHashMap.clear();
    }

    /**
     * 发送原图
     *
     * @param picPath
     */
    protected void sendOriginalPicture(final String picPath) {
        // The message is built on a new worker thread. A blank path shows a toast through the
        // UI-thread helper and stops there. The adapter update, scroll and send run on the UI
        // thread because they touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isBlank(picPath)) {
                    ToastUtils.showToastOnUiThread(BaseChatActivity.this.getActivity(), getString(R.string.chat_pic_error));
                    return;
                }

                // Sends the file at its own path and passes 1 as the last argument, where the
                // compressed variant passes 0.
                final ReceivedMessageBodyBean imageMessage = ImMessageSender.getInstance().createImageMessage(getTargetId(),
                        getChatTitle(), getMessageType(), picPath, 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addMessage(imageMessage);
                        messageListView.setSelection(messageListView.getCount() - 1);
                        ImMessageSender.getInstance().sendMessage(imageMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * 发送压纩图片
     *
     * @param picPath
     */
    protected void sendCompressedPicture(final String picPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isBlank(picPath)) {
                    ToastUtils.showToastOnUiThread(BaseChatActivity.this.getActivity(), getString(R.string.chat_pic_error));
                    return;
                }

                // Writes a compressed copy into the app's compress directory and sends the
                // returned path instead of the original picture.
                String tempPath = ImageUtils.compressToPath(picPath, AppConfig.getCompressDir().getAbsolutePath());
                final ReceivedMessageBodyBean imageMessage = ImMessageSender.getInstance().createImageMessage(getTargetId(),
                        getChatTitle(), getMessageType(), tempPath, 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addMessage(imageMessage);
                        messageListView.setSelection(messageListView.getCount() - 1);
                        ImMessageSender.getInstance().sendMessage(imageMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Creates one ConfirmDialog lazily and returns the same one on every call. Each caller sets
     * its own message and OK listener, which replace whatever was set before.
     */
    public ConfirmDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        return confirmDialog;
    }

    /**
     * Registers this activity for proximity readings at normal delay. The readings arrive in
     * onSensorChanged, and onDestroy unregisters the listener.
     */
    public void registerSensor() {
        // 注册距离感应器
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensor() {
        // 注销距离传感器
        sensorManager.unregisterListener(this);
    }

    /**
     * The order matters: the base setup runs first, then the subclass builds its views, and only
     * then are the clipboard, sensor, wake lock and Gson helpers created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initChatView();

        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 距离传感器
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Creates a proximity screen-off wake lock tagged with the class name. onDestroy releases
        // it if it is held.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "BaseChatActivity");

        gson = new Gson();

    }

    /**
     * Treats a first value of exactly 0.0 as the phone held to the ear and any other value as
     * moved away; for example, 5.0 takes the away branch. Either branch acts only while audio is
     * playing and the speaker-mode setting is on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Log.d("BaseChatActivity", "its[0]:" + its[0]);
            if (its[0] == 0.0) {// 贴近手机
                if (AudioPlayerManager.isPlaying) {
                    // 播放模式为扬声器，此时播放模式要找换成听筒播放，音量要变小
                    if (UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()) {
                        AudioPlayerManager.switchToEarpiece();
                    }
                }
            } else {// 手机离开耳朵
                Log.d("BaseChatActivity", "hands moved");
                if (AudioPlayerManager.isPlaying) {
                    // 播放模式为听筒，此时播放模式要找换成扬声器播放，音量要变大
                    if (UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()) {

                        AudioPlayerManager.switchToSpeaker();
                    }
                }
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * IM消息收到UIEventType.UIChatMessageBubbleLongClick
     *
     * @param event
     */
    @UIEventHandler(UIEventType.UIChatMessageBubbleLongClick)
    public void eventOnUIChatMessageBubbleLong(UIEvent event) {
        // Reads the bubble's message from the event data under the key message. Unselectable
        // messages return before selectedMessage is set, so any earlier selection stays in place.
        final ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) event.getData("message");
        List<ContextMenuDialog.MenuItem2> menuItemList = new ArrayList<ContextMenuDialog.MenuItem2>();

        if (!isMessageSelectable(message)) {
            return;
        }
        selectedMessage = message;
        //判断当前消息是否是自己发的
        MessageUtils.isSelfSent(message);
        // Java's && binds tighter than ||, so a message whose inner type is url gets the collect
        // item even when the rest of the condition fails. Otherwise a message qualifies only if it
        // is not a snapbot, meeting, discussion or activity message and is either plain text that
        // is not micro_app_msg, or a file, CloudFile, image or public_account_article.
        if (!message.getMessage().getMsg().contains("(snapbot)") && !TextUtils.equals("meeting", message.getMessage().getType())
                && !TextUtils.equals("discussion", message.getMessage().getType())
                && !TextUtils.equals("activity", message.getMessage().getType())
                && (TextUtils.equals("", MessageUtils.getMessageCategory(message)) && !TextUtils.equals("micro_app_msg", message.getType()) ||
                TextUtils.equals("file", MessageUtils.getMessageCategory(message)) || TextUtils.equals("CloudFile", MessageUtils.getMessageCategory(message)) ||
                TextUtils.equals("image", MessageUtils.getMessageCategory(message)) || TextUtils.equals("public_account_article", MessageUtils.getMessageCategory(message)))
                || TextUtils.equals("url", message.getMessage().getType())) {
            // 图片 资源文件收藏
            menuItemList.add(new ContextMenuDialog.MenuItem2(
                    getString(R.string.collect_msg),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // CloudFile messages are collected only when cloud-disk access is
                            // permitted and the server confirms the file still exists. Every other
                            // message is collected straight away.
                            if (CommonUtils.isEqual("CloudFile", MessageUtils.getMessageCategory(message))) {
                                //是否有网盘权限
                                if (UserProfileManager.getInstance().isPanPermitted()) {
                                    //判断文件是否存在
                                    checkMessageBeforeAction(message, getMessageType(), getString(R.string.collect_msg));
                                } else {
                                    ToastUtils.showStyledToast(BaseChatActivity.this, getString(R.string.online_disk_no_auth));
                                }
                            } else {
                                collectMessage(message);
                            }
                        }
                    }));
        }
        // Copy is offered only for plain text, meaning an empty category that is not a url,
        // micro_app_msg, snapbot, meeting, activity or discussion message. A file category instead
        // gets the voice playback mode toggle.
        if (!message.getMessage().getMsg().contains("(snapbot)") && !TextUtils.equals("meeting", message.getMessage().getType())
                && !TextUtils.equals("activity", message.getMessage().getType())
                && !TextUtils.equals("discussion", message.getMessage().getType())
                && !TextUtils.equals("url", message.getMessage().getType())
                && !TextUtils.equals("micro_app_msg", message.getType()) && CommonUtils.isEqual("", MessageUtils.getMessageCategory(message))) {// 文本消息才有复制功能
            // Copy message content to clip board.
            menuItemList.add(new ContextMenuDialog.MenuItem2(
                    getString(R.string.copy_msg),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            copySelectedMessage();
                        }
                    }));
        } else if (CommonUtils.isEqual("file", MessageUtils.getMessageCategory(message))) {
            // 语音模式传递功能
            String text = "";
            // The label names the mode the toggle switches to: when speaker mode is on, the
            // earpiece text is shown.
            if (UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()) {
                text = getString(R.string.use_voice_msg_mode_earphone);
            } else {
                text = getString(R.string.use_voice_msg_mode_spaker);
            }
            menuItemList.add(new ContextMenuDialog.MenuItem2(
                    text,
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            PersonalSettingVO oPersonalSettingVO = UserProfileManager.getInstance().getPersonalSetting();
                            // Flips and saves the speaker setting, which onSensorChanged reads on
                            // the next proximity reading.
                            oPersonalSettingVO.setModeVoicePlaySpaker(!oPersonalSettingVO.isModeVoicePlaySpaker());
                            UserProfileManager.getInstance().savePersonalSetting(oPersonalSettingVO);
                        }
                    }));
        }
        // 消息转发
        if (!message.getMessage().getMsg().contains("(snapbot)") && !TextUtils.equals("meeting", message.getMessage().getType())
                && !TextUtils.equals("discussion", message.getMessage().getType())
                && !TextUtils.equals("activity", message.getMessage().getType())
                && (CommonUtils.isEqual("", MessageUtils.getMessageCategory(message)) && !TextUtils.equals("micro_app_msg", message.getType()) ||
                CommonUtils.isEqual("image", MessageUtils.getMessageCategory(message)) || CommonUtils.isEqual("CloudFile", MessageUtils.getMessageCategory(message)) || TextUtils.equals("public_account", MessageUtils.getMessageCategory(message)) || TextUtils.equals("public_account_article", MessageUtils.getMessageCategory(message)))
                || TextUtils.equals("url", message.getMessage().getType())) {
            // Forwarding has the same shape as the collect rule, but it includes public_account
            // and leaves out the file category. A url inner type again qualifies on its own
            // because of the trailing ||.
            menuItemList.add(new ContextMenuDialog.MenuItem2(
                    getString(R.string.forward_msg),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The category check uses the long-pressed message, but the forward
                            // itself passes selectedMessage as it stands at click time, and
                            // nothing happens if that has been cleared.
                            if (null != selectedMessage) {
                                if (CommonUtils.isEqual("CloudFile", MessageUtils.getMessageCategory(message))) {
                                    //是否有网盘权限
                                    if (UserProfileManager.getInstance().isPanPermitted()) {
                                        //判断文件是否存在
                                        checkMessageBeforeAction(message, getMessageType(), getString(R.string.forward_msg));
                                    } else {
                                        ToastUtils.showStyledToast(BaseChatActivity.this, getString(R.string.online_disk_no_auth));
                                    }
                                } else {
                                    ContactHelper.selectMembersToForward(BaseChatActivity.this.getActivity(), null
                                            , null, selectedMessage);
                                }
                            }
                        }
                    }));
        }
        menuItemList.add(new ContextMenuDialog.MenuItem2(
                getString(R.string.delete_msg),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion needs a confirm. The shared dialog gets a fresh message and OK
                        // listener each time, and OK deletes only while a selection is still held.
                        ConfirmDialog dialog = getConfirmDialog();
                        dialog.setMessage(R.string.confirm_delete_message);
                        dialog.setOkListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                if (null != selectedMessage) {
                                    // Send the selected message to delete.
                                    deleteSelectedMessage();
                                }
                            }
                        });
                        dialog.show();
                    }
                }));
        // Add recall function
        //判断该消息是否可以撤回
        if ((TextUtils.equals(message.getSender(), currentUserId))
                && message.getLocalMsgStatus() == 0 && ((System.currentTimeMillis() - message.getTime()) <= 2 * 60 * 1000) &&
                !TextUtils.equals("meeting", message.getMessage().getType()) &&
                !TextUtils.equals("activity", message.getMessage().getType()) &&
                !TextUtils.equals("discussion", message.getMessage().getType())) {
            // Recall is offered only when the current user sent the message, its local status is
            // 0, it is no older than 2*60*1000 = 120000 ms by System.currentTimeMillis(), and it
            // is not a meeting, activity or discussion message. For example, a message sent 90 s
            // ago qualifies and one sent 121 s ago does not.
            menuItemList.add(new ContextMenuDialog.MenuItem2(
                    getString(R.string.recall_msg),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            recallMessage(message);
                        }
                    }));
        }
        // Show the context menu dialog.
        if (menuItemList.size() > 0) {
            // A new menu dialog is built on every long-press. Items are added in the order
            // collected above, then laid out in rows before the dialog is shown.
            ContextMenuDialog contextMenuDialog = new ContextMenuDialog(getActivity());
            for (ContextMenuDialog.MenuItem2 menuItem2 : menuItemList) {
                contextMenuDialog.addItem(menuItem2);
            }
            contextMenuDialog.layoutRows();
            contextMenuDialog.show();
        }
    }

    /**
     * The first check in the long-press handler; returning false means no menu opens and the
     * selection is left unchanged.
     */
    protected abstract boolean isMessageSelectable(ReceivedMessageBodyBean bean);

    /**
     * 撤回消息
     * @param messageBean
     */
    private void recallMessage(final ReceivedMessageBodyBean messageBean){
        // Returns with a network error toast before any request when the device is offline. A type
        // of user uses the single-chat URL with the recipient as chatObjectId; any other type uses
        // the group URL with the discussion group id.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(BaseChatActivity.this, getString(R.string.network_error));
            return;
        }
        String url;
        if (TextUtils.equals(messageBean.getType(), "user")) {
            url = ImUrls.getRecallSingleUrl();
        } else {
            url = ImUrls.getRecallGroupUrl();
        }
        RequestParams params = new RequestParams();
        params.put("chatObjectId", TextUtils.equals(messageBean.getType(), "user")?messageBean.getRecipient():messageBean.getDiscussionGroupId());
        params.put("recordId", messageBean.getId());
        params.put("deviceType", "android");
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                BaseChatActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A successful recall only hides the loading indicator; this handler does not
                // change the message list.
                BaseChatActivity.this.hideLoading();
            }

            @Override
            public void onFailure(Throwable e, String responseMessage) {
                BaseChatActivity.this.hideLoading();
                ToastUtils.showToastOnUiThread(BaseChatActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 收藏消息
     *
     * @param messageBodyBean
     */
    private void collectMessage(ReceivedMessageBodyBean messageBodyBean) {
        // Checks the network first, so the COLLECT tracking event is recorded only when a request
        // is actually sent. The request carries the message id and its outer type.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(BaseChatActivity.this, getString(R.string.network_error));
            return;
        }

        //添加数据事件跟踪
        EventTracker.trackEvent("COLLECT");

        RequestParams params = new RequestParams();
        params.put("id", messageBodyBean.getId());
        params.put("type", messageBodyBean.getType());
        RequestHelper.postWithTenantParam(ImUrls.getCollectionSaveUrl(), params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                BaseChatActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject object) {
                BaseChatActivity.this.hideLoading();
                try {
                    // Shows the server's msg field as the result toast. A response without it
                    // throws JSONException, which is printed and shows no toast.
                    ToastUtils.showToastOnUiThread(BaseChatActivity.this, object.getString("msg"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String responseMessage) {
                BaseChatActivity.this.hideLoading();
                ToastUtils.showToastOnUiThread(BaseChatActivity.this, getString(R.string.network_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first. The wake lock is released and cleared only when sensorManager
        // was created and the lock is held, and super.onDestroy runs last.
        unregisterSensor();
        if (sensorManager != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        super.onDestroy();
    }

    // 检查文件是否存在
    private void checkMessageBeforeAction(final ReceivedMessageBodyBean messageBodyBean, String msgType, final String actionName) {
        // Asks the server whether the cloud file behind the message exists, using the uId of the
        // message's fmfb part as id, and then continues the action named by actionName.
        String url = ImUrls.getMobileFileExistUrl();

        RequestParams params = new RequestParams();
        params.put("id", messageBodyBean.getMessage().getFmfb().getuId());
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                BaseChatActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject object) {
                BaseChatActivity.this.hideLoading();
                try {
                    // exist equal to 1 runs the action, 0 shows a file-deleted toast for that
                    // action, PanManager's errorCode4020 shows the server's msg, and any other
                    // value does nothing beyond hiding the loading indicator.
                    int status = object.getInt("exist");
                    if (1 == status) {
                        // The action is chosen by comparing actionName with the same resource
                        // strings the menu passes in, so callers must pass exactly those strings
                        // or neither branch runs.
                        if (actionName.equals(getString(R.string.forward_msg))) {
                            ContactHelper.selectMembersToForward(BaseChatActivity.this
                                    .getActivity(), null, null, selectedMessage);
                        } else if (actionName.equals(getString(R.string.collect_msg))) {
                            collectMessage(messageBodyBean);
                        }
                    } else {
                        if (status == 0) {//文件不存在或者已经被删除
                            if (actionName.equals(getString(R.string.forward_msg))) {
                                ToastUtils.showStyledToast(BaseChatActivity.this, getString(R.string.can_not_forward_for_delete));
                            } else if (actionName.equals(getString(R.string.collect_msg))) {
                                ToastUtils.showStyledToast(BaseChatActivity.this, getString(R.string.can_not_forward_for_collect));
                            }
                        } else if (PanManager.ErrorCodes.errorCode4020 == status) {
                            //文件所属的文件夹不存在
                            String msg = object.getString("msg");
                            ToastUtils.showStyledToast(BaseChatActivity.this, msg);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String responseMessage) {
                BaseChatActivity.this.hideLoading();
                ToastUtils.showToastOnUiThread(BaseChatActivity.this, getString(R.string.network_error));
            }
        });
    }


    // 监听获取最近的删除信息list，将相关聊天的消息刷新掉，刷新界面
    @UIEventHandler(UIEventType.RefreshChatMessage)
    public void refreshChatMessage(UIEvent event) {
        // The unchecked cast expects a list of message beans under deletedMsgBodyBean. Events for
        // another chat target or message type, or with no list, are ignored.
        List<ReceivedMessageBodyBean> deletedMsgBodyBean = (List<ReceivedMessageBodyBean>) event.getData("deletedMsgBodyBean");
        String targetIdStr = event.getString("targetId");
        String messageTypeStr = event.getString("messageType");
        // 当条界面的消息才进行刷新和保存操作
        if (CommonUtils.isEqual(targetIdStr, getTargetId())
                && CommonUtils.isEqual(messageTypeStr, getMessageType()) && deletedMsgBodyBean != null) {
            // 直接刷新界面
            messageList.removeAll(deletedMsgBodyBean);
            // Removes the messages from both the static list and the adapter so they agree, then
            // redraws the list.
            chatAdapter.removeMessages(deletedMsgBodyBean);
            chatAdapter.notifyDataSetChanged();
            // Only MicroAppChatActivity gets the empty-list hook, and only after every message has
            // been removed from the adapter.
            if (this instanceof MicroAppChatActivity && chatAdapter.getMessages().size() <= 0) {
                // 删除所有消息
                onEmptyMessages();
            }
        }
    }

    /**
     * An empty hook by default; refreshChatMessage calls it when a MicroAppChatActivity's adapter
     * becomes empty.
     */
    protected void onEmptyMessages() {
    }


    /**
     * IM 网络异常，连接中
     */
    @UIEventHandler(UIEventType.WebSocketStartConn)
    public void startConnWebSocket(UIEvent event) {
        // The event may arrive on a non-UI thread, so the title change is posted to the UI thread.
        // Unlike showConnectingTitle, it sets the connecting text without checking the connection
        // state.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 重设置标题
                    if (titleBar != null) {
                        titleBar.setTitle(getResources().getString(R.string.websocket_connectting));
                    }
                }
            });
        }
    }

    /**
     * IM 网络正常
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void webSocketConnSuccess(UIEvent event) {
        // On reconnect the title goes back to the subclass's chat title, replacing the connecting
        // text set earlier.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 重设置标题
                    if (titleBar != null) {
                        // 当前处于有网络状态下
                        titleBar.setTitle(getChatTitle());
                    }
                }
            });
        }
    }

    /**
     * 显示弹框信息
     *
     * @param popupMessage
     */
    protected void showPopupMessage(String popupMessage) {
        // Reuses one dialog: the content is replaced, and the OK button dismisses the dialog only
        // if it is showing. A call made while the dialog is open updates the text in place and
        // does not show it again.
        if (popupDialog == null) {
            popupDialog = new MessageDialog(getActivity());
        }

        popupDialog.setContent(popupMessage);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);

        popupDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupDialog.isShowing()) {
                    popupDialog.dismiss();
                }
            }
        });

        if (!popupDialog.isShowing()) {
            popupDialog.show();
        }
    }

    /**
     * 切换到语音输入模式
     */
    protected void switchToVoiceInput() {
        // Only after the microphone is granted does the screen switch to voice input: the text
        // box, emoji panel and voice button are hidden, and the keyboard and record buttons are
        // shown. Each view is null-checked, so a subclass layout may leave any of them out.
        PermissionRequest.with(getActivity())
                .permissions(PermissionGroups.MICROPHONE)
                .request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (inputEditText != null) {
                            inputEditText.setVisibility(View.GONE);
                        }

                        if (emojiPanel != null) {
                            emojiPanel.setVisibility(View.GONE);
                        }

                        if (voiceButton != null) {
                            voiceButton.setVisibility(View.GONE);
                        }

                        if (keyboardButton != null) {
                            keyboardButton.setVisibility(View.VISIBLE);
                        }

                        if (audioRecordButton != null) {
                            audioRecordButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
                    }
                });
    }

    /**
     * 打开照相机拍照
     */
    public void takePhoto() {
        // Records the click time before asking for the camera. When granted, the photo file in the
        // app photo directory is named with the current millisecond time plus .jpg, so each shot
        // gets a new name, and the camera is opened with request code 1.
        PermissionUtils.lastClickTime = System.currentTimeMillis();

        PermissionRequest.with(getActivity())
                .permissions(PermissionGroups.CAMERA)
                .request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        File sdDir = AppConfig.getPhotoDir();
                        File lastFile = new File(sdDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                        IntentUtils.takePhoto(getActivity(), lastFile, 1);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
                    }
                });
    }
}
