/*
 * Runs a one-to-one chat whose messages are removed after being read, inside a window flagged
 * secure. onCreate reads the target from the intent, shows a waiting panel with a 60-second
 * countdown and subscribes to IM topics; their listeners, the broadcast receiver and the UI event
 * handlers all post numbered codes to MessageHandler on the main thread. MessageHandler switches
 * between the waiting panel and the chat bar from the target's online state, friend status and IM
 * permission. It also loads new rows from SnapDBManager, stamps their read and end times and
 * schedules their removal. Outgoing text is stored and then sent, while images and voice are
 * stored, uploaded, and sent over IM with the returned file id under the same message id.
 */
package com.neusoft.snap.activities.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.FileMessageBody;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapter.ChatMessageAdapter2;
import com.neusoft.snap.adapter.ChatPhotoAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.file.FileDirs;
import com.neusoft.snap.fragments.ImListFragment;
import com.neusoft.snap.utils.ConversationSorter;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.LocalImageLoader;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.AudioPlayerManager;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.runtime.permission.request.PermissionRequest;
import com.runtime.permission.request.PermissionGroups;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅后即焚消息聊天
 */

public class SecurityChatActivity extends NmafFragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Shared IM client, taken from ImProvider.getInstance in onCreate after initView. It carries
     * the subscriptions made here and the outgoing sends.
     */
    private com.neusoft.nmaf.im.ImProvider imManager;
    /**
     * Adapter over messageList, built in onCreate before initView attaches it to messageListView.
     * MessageHandler adds and removes its rows, and the upload callbacks search its messages by
     * markId to switch them to the sent state.
     */
    private com.neusoft.snap.adapter.ChatMessageAdapter2 messageAdapter;

    private Button addButton;
    private Button voiceButton;
    private Button keyboardButton;
    private Button emoButton;
    private Button sendButton;

    private ListView messageListView;
    private com.neusoft.snap.views.AudioRecorderButton audioRecorderButton;
    private EmojiconEditText commentEdit;

    /**
     * The waiting panel and the chat bar below are toggled as a pair: each branch in this class
     * that changes them shows one and hides the other, so the user sees either the hint text or
     * the input bar.
     */
    private LinearLayout waitUserContainer;
    private LinearLayout chatBarContainer;
    private TextView waitUserComment;
    private ImageView securityBackground;
    private LinearLayout privateIntroduceLayout;
    private TextView privateInviteText;
    private TextView privateInfoText;

    public String targetUserId = "";
    /**
     * Read while the activity object is constructed, before onCreate runs, so UserProfileManager
     * must already hold a current user at that moment.
     */
    private String selfUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();

    private String targetName = "";
    /**
     * 对象在线
     */
    private boolean targetOnline = false;
    /**
     * Scratch text for the waiting panel. Each resource loaded into it is passed through
     * String.format with targetName as the sole argument before being shown.
     */
    private String hintText = "";

    private List<ReceivedMessageBodyBean> messageList = new ArrayList<>();
    /**
     * Folder for the re-encoded pictures written by saveBitmapToFile, which creates it on demand.
     */
    private String imageCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/snap_im/images/";
    private String cameraImagePath = "";

    /**
     * Value of the "from" intent extra, 0 when absent. initView keeps the introduction and
     * invitation texts only when it equals 4.
     */
    private int fromType;

    private LinearLayout moreLayout;
    private LinearLayout addLayout;
    private LinearLayout emoLayout;

    /**
     * Relative upload endpoints handed to RequestHelper.postWithTenant by uploadImage and
     * uploadVoice.
     */
    private String imageUploadUrl = "image/upload";
    private String voiceUploadUrl = "mobile/file/voice/upload";
    /**
     * Ids from the latest successful upload responses. Each success callback sets one and reads it
     * back at once into the FileMessageBody it sends.
     */
    private String uploadedImageId = "";
    private String uploadedFileId = "";

    /**
     * Rounds a recording length to one decimal before it is parsed back to a double. For example,
     * 3.46 seconds becomes "3.5" and then 3.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.0");
    /**
     * Oid of the newest message shown so far. While it is 0 the handler asks the database for
     * unread messages; after that it passes this value to getSecurityMessages.
     */
    private long lastOid = 0;

    //图片发送选择器
    private TextView pictureText,cameraText,locationText;
    private LinearLayout sendTypeLayout,sendTypeNextLayout;
    private LinearLayout sendPicLayout;
    private RecyclerView photoRecyclerView;
    private TextView picSendText,picSizeText,picCancelText;
    ChatPhotoAdapter photoAdapter;

    //选择图片
    private HashMap<Integer,String> pendingPictures = new HashMap<Integer, String>();
    /**
     * Sum of the byte lengths of the pending pictures. It is reset to 0 and summed again each time
     * the selection changes.
     */
    private long picturesTotalSize = 0;

    /**
     * Starts from ContactHelper.isFriend in onCreate, before initView reads it. The friend accept
     * and delete events flip it.
     */
    public boolean isFriend = false;

    /**
     * Parses the JSON body of each database row into a ReceivedMessageBodyBean inside
     * MessageHandler.
     */
    private Gson gson = null;
    private SnapDBManager dbManager;
    /**
     * Maps message id to end time in milliseconds. MessageHandler adds an entry for each message
     * it shows, and removeMessage drops it.
     */
    private Map<String, Long> messageEndTimes;
    /**
     * A new receiver is made and registered in each onStart and unregistered in onStop, so those
     * two callbacks must stay paired.
     */
    private MessageReceiver messageReceiver = null;

    /**
     * Created lazily by getTimer and set back to null by cancelCountdown. A cancelled
     * java.util.Timer cannot schedule again, so a later startCountdown gets a new one.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before the screen closes. CountdownTask lowers it on the timer thread, and
     * cancelCountdown puts it back to 60.
     */
    private int countdownSeconds = 60;

    private SnapTitleBar titleBar = null;
    /**
     * IM permission of the target. showHasImPermit and showNoImPermit set it to "1" or "0", and
     * handler code 3 sets it to the server's string. The handler and the friend events test it
     * with MessageUtils.isAcceptable.
     */
    private String imPermit;

    /**
     * Created lazily by showTipDialog2 and reused for each later tip.
     */
    private MessageDialog tipDialog = null;

    /**
     * Created with the activity on the main thread, so codes posted from the timer thread or the
     * IM listeners are handled on the UI thread. It reaches the activity only through a weak
     * reference.
     */
    SecurityChatActivity.MessageHandler handler = new SecurityChatActivity.MessageHandler(this);

    @Override
    protected void onStart() {
        super.onStart();

        // Listens for the SEC_MESSAGE broadcast only while the screen is started. MessageReceiver
        // turns its "msg" extra into handler codes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.neusoft.snap.SEC_MESSAGE");
        messageReceiver = new MessageReceiver();
        registerReceiver(messageReceiver, filter);
    }

    /**
     * 对方无权限处理
     */
    private void showNoImPermit() {
        // Reached from handler code 15 with value 5. It records "0" so the later isAcceptable
        // checks see the missing permission, then shows the no-permission text and hides the input
        // bar.
        imPermit = "0";
        hintText = String.format(getResources().getString(R.string.private_chat_target_have_no_im_permit), targetName);
        waitUserComment.setText(hintText);
        waitUserContainer.setVisibility(View.VISIBLE);
        chatBarContainer.setVisibility(View.GONE); // 无权限不显示底部对话框

    }

    /**
     * 对方有权限处理
     */
    private void showHasImPermit() {
        // Reached from handler code 15 with value 4, and records "1". If the target is online and
        // friend-only mode is off or the target is a friend, the chat bar opens. If the target is
        // online but not a friend in friend-only mode, the not-friend text shows. If the target is
        // offline, the wait or not-friend text shows and the bar stays hidden.
        imPermit = "1";
        if (targetOnline) { // 如果对方在线

            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                if (isFriend) {

                    waitUserContainer.setVisibility(View.GONE);
                    chatBarContainer.setVisibility(View.VISIBLE);
                } else { // 不是朋友，构造消息
                    hintText = getResources().getString(R.string.not_friend);
                    hintText = String.format(hintText, targetName);
                    waitUserComment.setText(hintText);
                    waitUserContainer.setVisibility(View.VISIBLE);
                    chatBarContainer.setVisibility(View.GONE);  // 好友私聊且不是好友不显示底部对话框
                }
            } else {
                waitUserContainer.setVisibility(View.GONE);
                chatBarContainer.setVisibility(View.VISIBLE);
            }

        } else { // 如果对方不在线

            waitUserContainer.setVisibility(View.VISIBLE);
            chatBarContainer.setVisibility(View.GONE);  // 底部对话框消失

            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                if (isFriend) {
                    hintText = getResources().getString(R.string.private_chat_person_offline_and_wait);
                } else { // 不是朋友，构造消息
                    hintText = getResources().getString(R.string.not_friend);
                }
                hintText = String.format(hintText, targetName);
            } else {
                hintText = String.format(getResources().getString(R.string.private_chat_person_offline_and_wait), targetName);
            }

            waitUserComment.setText(hintText);
        }
    }

    /**
     * 获取剩余生存时间
     */
    private long remainingTtl(MessageVO message) {
        // Remaining lifetime in milliseconds from the stored end date, floored at 0, and 0 for a
        // null message. An end date 30000 ms ahead gives 30000; one already past gives 0, so the
        // delayed delete in MessageHandler fires at once.
        long ttl = 0;
        if (message != null) {
            long now = new Date().getTime();
            ttl = message.getEndDate() - now;
            if (ttl < 0) {
                ttl = 0;
            }
        }
        return ttl;
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Needs messageAdapter and targetName to be set beforehand, as onCreate does. The
        // invitation text is formatted with targetName as its only argument.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.online_msg));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        privateIntroduceLayout = (LinearLayout) findViewById(R.id.private_introduce);

        privateInviteText = (TextView) findViewById(R.id.privateInvite);

        privateInfoText = (TextView) findViewById(R.id.privateInfo);
        securityBackground = (ImageView) findViewById(R.id.security_background_imageView);

        String str1 = getResources().getString(R.string.private_invite);
        String str2 = getResources().getString(R.string.private_text);

        str1 = String.format(str1, targetName);
        privateInviteText.setText(str1);
        privateInfoText.setText(str2);

        messageListView = (ListView) findViewById(R.id.mListView);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        messageListView.setAdapter(messageAdapter);

        // Only an entry with from type 4 keeps the introduction texts here, and MessageHandler
        // hides them once any message loads.
        if (4 != fromType) {
            privateIntroduceLayout.setVisibility(View.GONE);
            privateInviteText.setVisibility(View.GONE);
            privateInfoText.setVisibility(View.GONE);
        }
        // initChatBar must run before initListTouch, because the touch listener uses moreLayout
        // and addLayout, which initChatBar looks up.
        initChatBar();
        initListTouch();
    }


    /**
     * 发送图片
     */
    private void sendPictures(HashMap<Integer, String> pictures, boolean isOriginal) {

        // Each entry becomes its own message. It is stored with state 0 so it shows as sending,
        // then uploaded, and the upload callback finds it again by markId. Entries are visited in
        // HashMap order, not in the order they were picked.
        for (Map.Entry<Integer, String> entry : pictures.entrySet()) {
            String filePath = entry.getValue().toString();

            // A missing path ends the whole call with a toast, so later entries are not sent and
            // pendingPictures keeps its content.
            if (filePath == null || filePath.equals("null")) {
                Toast.makeText(this, getString(R.string.security_chat_picture_not_found), Toast.LENGTH_SHORT).show();
                return;
            }

            // 发送消息
            ReceivedMessageBodyBean message = new ReceivedMessageBodyBean();
            String msgId = UUID.randomUUID().toString();

            message.setId(msgId);
            message.setRecipient(targetUserId);
            message.setSender(selfUserId);
            message.setTime(System.currentTimeMillis());
            message.setMessageType(0); // 报文消息发送中
            message.setType("security");

            message.setName(targetName);
            message.setUserId(selfUserId);
            message.setOnline(0);

            // 图片消息体
            ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();

            // Only compressed sends re-encode the file; originals go up as picked. haveOriginal
            // records which case applies as 1 or 0, and the same value is passed as imgType to the
            // upload.
            if (!isOriginal) {
                //非原图，压缩后再发送
                filePath = compressImage(filePath);
            }

            fmfb.setRealPath(ImageDownloader.Scheme.FILE.wrap(filePath));
            fmfb.setFrom("image");
            // markId ties this local message to its upload response, while msgId is reused for the
            // IM message so the stored row and the sent message share one id.
            String markId = UUID.randomUUID().toString();
            fmfb.setMarkId(markId);
            fmfb.setSelfFlag(true);
            fmfb.setHaveOriginal(isOriginal ? 1 : 0);
            // 保存消息
            saveMessage(message);

            // 上传图片
            uploadImage(new File(filePath), markId, msgId, fmfb.getHaveOriginal());
        }

        //清除待发图片数据
        pendingPictures.clear();

    }

    /**
     * 本地图片加载
     */
    private void loadLocalImages() {
        // Loads recent images asynchronously. The callback fills the horizontal strip, returns to
        // the type picker and installs a listener that tracks the selection.
        LocalImageLoader loader = new LocalImageLoader(this);
        loader.loadRecentImages(new LocalImageLoader.ImageListCallback() {

            @Override
            public void onImagesLoaded(ArrayList<String> images) {

                sendTypeLayout.setVisibility(View.VISIBLE);
                sendPicLayout.setVisibility(View.GONE);

                photoAdapter = new ChatPhotoAdapter(SecurityChatActivity.this, images);
                photoRecyclerView.setAdapter(photoAdapter);

                photoAdapter.setOnPhotoSelectListener(new ChatPhotoAdapter.ChatPhotoSelectListener() {
                    @Override
                    public void onPhotosSelected(HashMap<Integer, String> selectedImages) {

                        Iterator<Map.Entry<Integer, String>> iterator = selectedImages.entrySet().iterator();

                        // The pending map and total size are cleared and rebuilt from the reported
                        // map on each call, not merged with the previous selection.
                        pendingPictures.clear();
                        picturesTotalSize = 0;
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, String> entry = iterator.next();
                            int key = entry.getKey();
                            String filePath = entry.getValue().toString();
                            if (!pendingPictures.containsKey(key)) {
                                pendingPictures.put(key, filePath);
                            }
                        }

                        // With one or more pictures the strip switches to the send row.
                        // picSendText sends them compressed, and picSizeText, labelled with the
                        // same count, sends them as originals.
                        if (selectedImages.size() != 0) {
                            //至少已选择一图

                            sendTypeLayout.setVisibility(View.GONE);
                            sendPicLayout.setVisibility(View.VISIBLE);
                            String format = getResources().getString(R.string.local_pic_send);
                            String pictureTypeStr1 = "" + selectedImages.size();
                            String result = String.format(format, pictureTypeStr1);
                            picSendText.setText(result);

                            String format1 = getResources().getString(R.string.local_pic_send_two);
                            String pictureTypeStr2 = "" + selectedImages.size();
                            String result1 = String.format(format1, pictureTypeStr2);

                            // 计算图片选择总大小
                            for (Map.Entry<Integer, String> entry : pendingPictures.entrySet()) {
                                int key = entry.getKey();
                                File file = new File(pendingPictures.get(key));
                                long fileSize = file.length();
                                picturesTotalSize = picturesTotalSize + fileSize;
                            }

                            picSizeText.setText(String.format(getString(R.string.security_chat_picture_size), result1));
                        } else {
                            //一图未选，显示未选择状态
                            sendTypeLayout.setVisibility(View.VISIBLE);
                            sendPicLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

    }

    /**
     * 初始化发送类型
     */
    private void initSendType() {
        // Only the picture and camera entries stay visible; pan, video, card and location are
        // hidden a few lines below.
        pictureText = (TextView) findViewById(R.id.tv_picture);
        cameraText = (TextView) findViewById(R.id.tv_camera);
        locationText = (TextView) findViewById(R.id.tv_location);
        sendTypeNextLayout = (LinearLayout) findViewById(R.id.layout_send_type_next);
        sendTypeNextLayout.setVisibility(View.GONE);
        pictureText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        cameraText.setOnClickListener(this);

        TextView sendPan = (TextView) findViewById(R.id.tv_pan);
        TextView videoText = (TextView) findViewById(R.id.tv_video);
        TextView cardText = (TextView) findViewById(R.id.tv_card);

        sendPan.setVisibility(View.GONE);
        cardText.setVisibility(View.GONE);
        videoText.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);

        picSendText = (TextView) findViewById(R.id.chat_add_pic_send);
        picCancelText = (TextView) findViewById(R.id.chat_add_pic_cancle);
        picSizeText = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        sendTypeLayout = (LinearLayout) findViewById(R.id.layout_send_type);
        sendPicLayout = (LinearLayout) findViewById(R.id.layout_send_pic);
        photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        photoRecyclerView.setLayoutManager(layoutManager);

        // Both send buttons pass pendingPictures itself, which sendPictures clears when it
        // finishes. This one compresses; the size button keeps originals.
        picSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 sendPictures(pendingPictures,false);
                moreLayout.setVisibility(View.GONE);
            }
        });
        picCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreLayout.setVisibility(View.GONE);
            }
        });

        picSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPictures(pendingPictures,true);
                moreLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 初始化表情界面
     */
    private void initEmojicons() {
        // Places a new EmojiconsFragment in the emojicons container. Its taps come back through
        // onEmojiconClicked and onEmojiconBackspaceClicked, which this activity implements.
        FragmentManager fragmentManager = getSupportFragmentManager();
        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.emojicons, emojiconsFragment);
        transaction.commit();
    }

    /**
     * 初始化底部对话框
     */
    private void initChatBar() {
        // Starts in the waiting state: the hint is chosen from friend-only mode and isFriend, the
        // chat bar is hidden and the 60-second countdown begins. The screen therefore closes
        // unless an online status arrives and cancels the countdown.
        waitUserContainer = (LinearLayout) findViewById(R.id.wait_user_container);
        chatBarContainer = (LinearLayout) findViewById(R.id.security_chat_bar_container);
        waitUserComment = (TextView) findViewById(R.id.wait_user_comment);
        // 设置私聊时提示信息
        if (UserProfileManager.getInstance().isFriendChatOnly()) {
            if (isFriend) {
                hintText = getResources().getString(R.string.private_chat_wait_person_and_have_noticed);
            } else {
                // 不是朋友，构造消息
                hintText = getResources().getString(R.string.not_friend);
            }
        } else {
            hintText = getResources().getString(R.string.private_chat_wait_person_and_have_noticed);
        }
        hintText = String.format(hintText, targetName);
        waitUserComment.setText(hintText);
        waitUserContainer.setVisibility(View.VISIBLE);
        chatBarContainer.setVisibility(View.GONE);
        startCountdown();

        emoButton = (Button) findViewById(R.id.btn_chat_emo);
        emoButton.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(this);

        keyboardButton = (Button) findViewById(R.id.btn_chat_keyboard);
        voiceButton = (Button) findViewById(R.id.btn_chat_voice);
        voiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(this);

        moreLayout = (LinearLayout) findViewById(R.id.layout_more);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        emoLayout = (LinearLayout) findViewById(R.id.layout_emo);

        initSendType();
        initEmojicons();

        audioRecorderButton = (com.neusoft.snap.views.AudioRecorderButton) findViewById(R.id.btn_speak);
        audioRecorderButton.setFlag(3);
        audioRecorderButton.setTargetUserId(targetUserId);

        // On a finished recording the message is stored first with state 0, then the file is
        // uploaded. The file name is the part of the path after the last slash, so "/x/rec.amr"
        // gives "rec.amr", and the length is rounded to one decimal.
        audioRecorderButton.setAudioFinshRecoderListener(new com.neusoft.snap.views.AudioRecorderButton.AudioRecordListener() {
            @Override
            public void onRecordFinished(double time, String path) {
                // 发送消息
                ReceivedMessageBodyBean message = new ReceivedMessageBodyBean();
                String msgId = UUID.randomUUID().toString();

                message.setId(msgId);
                message.setRecipient(targetUserId);
                message.setSender(selfUserId);
                message.setMessageType(0);
                message.setTime(System.currentTimeMillis());
                message.setType("security");

                message.setName(targetName);
                message.setUserId(selfUserId);
                message.setOnline(0);

                // 文件消息体
                ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
                fmfb.setRealPath(path);

                String markId = UUID.randomUUID().toString();
                fmfb.setMarkId(markId);

                fmfb.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
                fmfb.setFrom("file");
                fmfb.setSecond(Double.parseDouble(decimalFormat.format(time)));
                fmfb.setExt("");
                fmfb.setSelfFlag(true);
                // 保存消息
                saveMessage(message);

                // 上传录音
                uploadVoice(new File(path), selfUserId, Double.parseDouble(decimalFormat.format(time)), markId, msgId);
            }
        });

        commentEdit = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        commentEdit.setOnClickListener(this);
        // Swaps the send and add buttons as the text becomes non-empty or empty, so exactly one of
        // the two is visible.
        commentEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Forgets the cached end time, deletes a local file that belongs to a file-type message, then
     * deletes the database row. Handler code 10 calls it after the row has been taken out of the
     * adapter.
     */
    private void removeMessage(ReceivedMessageBodyBean message) {

        if (messageEndTimes.containsKey(message.getId())) {
            messageEndTimes.remove(message.getId());
        }

        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        if (!TextUtils.isEmpty(fmfb.getId())) {
            // For own files only the thumbnail is deleted. Received files are located as
            // imRootDir/targetUserId/id.ext and deleted only when that path stays inside the
            // target's folder.
            if ("file".equals(fmfb.getFrom())) {
                if (message.getSender().equals(selfUserId)) {
                    File thumb = new File(fmfb.getThumbnailPath());
                    if (thumb.exists()) {
                        thumb.delete();
                    }
                } else {
                    File userDir = new File(imRootDir + targetUserId);
                    String filePath = imRootDir + targetUserId + File.separator + fmfb.getId() + "." + fmfb.getExt();
                    File file = new File(filePath);
                    if (isInsideDir(userDir, file) && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        dbManager.deleteMessage(message.getId());
    }

    /**
     * Compares canonical paths with a trailing separator, so "/snap_im/u1" does not match
     * "/snap_im/u10/a.amr" and a name that climbs out through ".." is refused. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any touch on the list hides the keyboard and the bottom panels. Returning false leaves the
     * event to the list, so scrolling still works.
     */
    private void initListTouch() {
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                hideSoftInput();
                moreLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }


    /**
     * Stops shared audio playback and marks the conversation read under the "security" type before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AudioPlayerManager.isPlaying) {
            AudioPlayerManager.instance.stop();
        }
        ConversationSorter.markConversationRead(targetUserId, "security");
        finish();
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id: the input field, emoji, add, voice, keyboard, send,
        // camera and picture views are handled, and others fall through to default.
        switch (v.getId()) {
            case R.id.edit_user_comment:
                privateIntroduceLayout.setVisibility(View.GONE);

                // Scrolls to the last row 100 ms later instead of at once, after the click has
                // been processed.
                commentEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageListView.setSelection(messageListView.getCount() - 1);
                    }
                }, 100);

                if (moreLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                }
                addLayout.setVisibility(View.GONE);

                break;
            case R.id.btn_chat_emo:

                // The emoji button cycles through states. With the panel closed it opens it on
                // emoji; with the panel open on the add view it switches to emoji; with the panel
                // already on emoji it closes it.
                if (moreLayout.getVisibility() == View.GONE) {
                    switchToTextInput(true);
                    addLayout.setVisibility(View.GONE);
                    emoLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    if (addLayout.getVisibility() == View.VISIBLE) {
                        addLayout.setVisibility(View.GONE);
                        emoLayout.setVisibility(View.VISIBLE);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.btn_chat_add:
                hideSoftInput();
                // Images load only when the panel was closed. The panel is shown 50 ms later,
                // after hideSoftInput has been issued.
                if (moreLayout.getVisibility() == View.GONE) {
                    loadLocalImages();
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreLayout.setVisibility(View.VISIBLE);
                        addLayout.setVisibility(View.VISIBLE);
                        emoLayout.setVisibility(View.GONE);
                    }
                }, 50);

                break;

            case R.id.btn_chat_voice:
                hideSoftInput();
                // The recorder replaces the text field only after microphone permission is
                // granted; a denial shows an explanation dialog instead.
                PermissionRequest.with(getActivity()).permissions(PermissionGroups.MICROPHONE).request(new PermissionRequest.Callback() {

                    @Override
                    public void onGranted(int count) {
                        commentEdit.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        voiceButton.setVisibility(View.GONE);
                        keyboardButton.setVisibility(View.VISIBLE);
                        audioRecorderButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDenied(int count) {
                        showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
                    }
                });

                break;

            case R.id.btn_chat_keyboard:
                switchToTextInput(false);
                break;

            case R.id.btn_chat_send:
                // Send checks run in order: empty text, length over Constant.MAX_TEXT_MSG_LENGTH,
                // then network. With no network the typed text is discarded.
                String messageContent = commentEdit.getText().toString();
                // 1.判断内容是否为空
                if (messageContent.equals("")) {
                    Toast.makeText(this, getString(R.string.security_chat_content_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 1.1判断内容是否超过最大长度
                if (messageContent.length() > Constant.MAX_TEXT_MSG_LENGTH) {
                    showTipDialog2(getString(R.string.tip_msg_max_length));
                    return;
                }
                // 2.判断是否有网络
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    commentEdit.setText("");
                    return;
                }
                // 3.发送消息
                String msgId = UUID.randomUUID().toString();
                // The message is stored before sendPlainMessage runs, so it is listed through
                // handler code 11 even when sendCustomMessage finds the IM link down and only
                // shows a toast.
                ReceivedMessageBodyBean message = new ReceivedMessageBodyBean(msgId, selfUserId, targetUserId, new Date().getTime(), messageContent, null);
                message.setType("security");

                message.setName(targetName);
                message.setUserId(message.getSender());
                message.setOnline(0);
                // 3.1保存消息到数据库
                saveMessage(message);
                // 3.2发送消息
                sendPlainMessage(targetUserId, messageContent, message.getId());
                commentEdit.setText("");
                break;

            //拍照发送
            case R.id.tv_camera: {
                // Needs a live IM connection. The photo is taken with request code 1, which
                // onActivityResult handles.
                if (!ImHelper.checkConnected(true)) {
                    Toast.makeText(this, getString(R.string.security_chat_im_break), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 记录点击时间
                PermissionUtils.lastClickTime = System.currentTimeMillis();
                PermissionRequest.with(getActivity()).permissions(PermissionGroups.CAMERA).request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int count) {
                        //调用系统相机拍照
                        File tempFile = new File(FileDirs.getCameraDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                        IntentUtils.takePhoto(getActivity(), tempFile, 1);
                    }

                    @Override
                    public void onDenied(int count) {
                        showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
                    }
                });
                break;
            }

            //选择图库照片发送
            case R.id.tv_picture: {
                if (!ImHelper.checkConnected(true)) {
                    Toast.makeText(this, getString(R.string.security_chat_im_break), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectPictures();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 保存消息
     */
    private void saveMessage(ReceivedMessageBodyBean message) {
        // Wraps the bean in a MessageVO stamped with the current time, stores it and posts code
        // 11. The new message therefore reaches the list through the same database read as
        // incoming ones.
        MessageVO messageVO = new MessageVO(message);
        messageVO.setDate(new Date().getTime());
        dbManager.saveMessage(messageVO);
        Message msg = new Message();
        msg.what = 11;
        handler.sendMessage(msg);
    }

    /**
     * 选择图片路径
     */
    public void selectPictures() {
        // Opens the picker with up to 9 pictures. The results that carry an "outputList" extra
        // come back in onActivityResult under request code 66 or result code 7.
        int selectMode = 1;
        //最多选择图片个数
        int maxSelectNum = 9;
        //启动图片选择器
        ImageSelectorActivity.start(this, maxSelectNum, selectMode, true, true, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择结束
        if (resultCode == RESULT_OK) {
            // Request code 1 is the camera photo, 2 is a gallery URI and 66 is the picker list
            // sent compressed.
            switch (requestCode) {
                /** 调用摄像机拍照返回图片 **/
                case 1:
                    // 发送消息
                    ReceivedMessageBodyBean messageCamera = new ReceivedMessageBodyBean();
                    String messageCameraId = UUID.randomUUID().toString();
                    messageCamera.setId(messageCameraId);
                    messageCamera.setRecipient(targetUserId);
                    messageCamera.setSender(selfUserId);
                    messageCamera.setMessageType(0);
                    messageCamera.setTime(System.currentTimeMillis());
                    messageCamera.setType("security");
                    messageCamera.setName(targetName);
                    messageCamera.setUserId(selfUserId);
                    messageCamera.setOnline(0);
                    // 图片消息体
                    ReceivedMessageFileBean fmfbCamera = messageCamera.getMessage().getFmfb();

                    // The photo path is read from UserPreferences rather than from the file named
                    // in onClick. It is compressed before the upload, which uses imgType 0.
                    cameraImagePath = UserPreferences.getInstance().getChatCameraPicPath();

                    cameraImagePath = compressImage(cameraImagePath);
                    fmfbCamera.setRealPath(ImageDownloader.Scheme.FILE.wrap(cameraImagePath));
                    fmfbCamera.setFrom("image");
                    String markIdCamera = UUID.randomUUID().toString();
                    fmfbCamera.setMarkId(markIdCamera);
                    fmfbCamera.setSelfFlag(true);
                    // 保存消息
                    saveMessage(messageCamera);
                    // 上传照片
                    uploadImage(new File(cameraImagePath), markIdCamera, messageCameraId, 0);
                    break;
                case 2:
                    if (data != null) {
                        Uri imageFilePath = data.getData();
                        if (imageFilePath != null) {
                            // Resolves the picked URI to a file path through the MediaStore DATA
                            // column of the first row.
                            Cursor cursorImageFilePath = getContentResolver().query(imageFilePath, null, null, null, null);
                            cursorImageFilePath.moveToFirst();
                            String picturePath = cursorImageFilePath.getString(cursorImageFilePath.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursorImageFilePath.close();

                            if (picturePath == null || picturePath.equals("null")) {
                                Toast.makeText(this, getString(R.string.security_chat_picture_not_found), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 发送消息
                            ReceivedMessageBodyBean message = new ReceivedMessageBodyBean();
                            String msgId = UUID.randomUUID().toString();
                            message.setId(msgId);
                            message.setRecipient(targetUserId);
                            message.setSender(selfUserId);
                            message.setTime(System.currentTimeMillis());
                            message.setMessageType(0);
                            message.setType("security");
                            message.setName(targetName);
                            message.setUserId(selfUserId);
                            message.setOnline(0);
                            // 图片消息体
                            ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
                            picturePath = compressImage(picturePath);

                            fmfb.setRealPath(ImageDownloader.Scheme.FILE.wrap(picturePath));
                            fmfb.setFrom("image");
                            String markId = UUID.randomUUID().toString();
                            fmfb.setMarkId(markId);
                            fmfb.setSelfFlag(true);
                            // 保存消息
                            saveMessage(message);
                            // 上传照片
                            uploadImage(new File(picturePath), markId, msgId, 0);
                        }
                    }
                    break;
                case 66:
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images != null && images.size() > 0) {
                        sendPictures(toIndexMap(images),false);
                    }
                    break;
            }
            // 选择结束被取消
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                PermissionUtils.showCameraPermissionDialog(this);
            }
        }else if (resultCode == 7){//返回事件
            // Result code 7 carries the picker list to be sent as originals, skipping compression.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (images != null && images.size() > 0) {
                sendPictures(toIndexMap(images),true);
            }
        }
    }

    /**
     * Keys pictures by list position, in the shape sendPictures expects. For example, ["a.jpg",
     * "b.jpg"] gives {0: "a.jpg", 1: "b.jpg"}.
     */
    private HashMap<Integer, String> toIndexMap(ArrayList<String> images) {
        HashMap<Integer, String> pendingMap = new HashMap<Integer, String>();
        int size = images.size();
        for (int i = 0; i < size; i++) {
            pendingMap.put(i, images.get(i));
        }
        return pendingMap;
    }

    /**
     * 压缩图片
     */
    private String compressImage(String path) {
        // The first pass reads only the bounds, and the sample size then divides the long side. A
        // 1920x1080 landscape picture gives 1920 / 480 = 4, a 1080x2400 portrait gives 2400 / 800
        // = 3, and square pictures keep 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;

        int wSize = 1;
        int maxWidth = 480; // 最大宽度
        if (w > h && w > maxWidth) {
            wSize = options.outWidth / maxWidth;
        } else if (w < h && h > 800) { // 最大高度
            wSize = (int) (options.outHeight / 800f);
        }
        if (wSize <= 0)
            wSize = 1;
        options.inSampleSize = wSize;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Decodes at the reduced size and rotates by the EXIF orientation. It falls back to the
        // original path when decoding or saving yields nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        /** 旋转图片角度 **/
        bitmap = ImageUtils.rotateBitmapByExif(path, bitmap);

        if (bitmap == null) {
            return path;
        }
        String savedPath = saveBitmapToFile(bitmap);
        return savedPath == null ? path : savedPath;
    }

    /**
     * 压缩后的图片存储到文件中
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 100 to a file named by the current millisecond time
        // with a .png suffix. It returns null only when the file cannot be opened.
        File imDir = new File(imageCacheDir);
        if (!imDir.exists()) {
            imDir.mkdirs();
        }

        File file = new File(imDir, String.valueOf(System.currentTimeMillis())
                + ".png");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * 发送自定义消息
     */
    private void sendCustomMessage(String targetId, String messageText, FileMessageBody msgBody, String messageId) {
        // 判断IM是否已连接
        if (ImHelper.checkConnected(true)) {
            // Sends only over a connected IM link. Otherwise it shows a toast, and the stored
            // message stays as it is.
            imManager.sendChatMessage(targetId, messageText, msgBody, "security", messageId);
        } else {
            Toast.makeText(this, getString(R.string.security_chat_im_break), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送文本消息
     */
    private void sendPlainMessage(String targetId, String messageText, String messageId) {
        // Text, attachment and voice sends all go through sendCustomMessage under the "security"
        // type; text passes a null body.
        sendCustomMessage(targetId, messageText, null, messageId);
    }

    /**
     * 发送图片/文件消息
     *
     */
    private void sendAttachmentMessage(String targetId, String messageText, FileMessageBody msgBody, String messageId) {
        sendCustomMessage(targetId, messageText, msgBody, messageId);
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage(String targetId, String messageText, FileMessageBody msgBody, String messageId) {
        sendCustomMessage(targetId, messageText, msgBody, messageId);
    }

    /**
     * Shared request parameters, replaced at the start of each upload.
     */
    private RequestParams uploadParams;

    /**
     * 上传图片
     */
    private String uploadImage(final File imageFile, final String markId, final String messageId, final int pictureType) {

        // Posts the file with its creator and imgType. An error while attaching the file is only
        // printed, so the request still goes out. The method returns null.
        uploadParams = new RequestParams();
        uploadParams.put("name", "image");
        try {
            uploadParams.put("image", imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        uploadParams.put("creator", UserProfileManager.getInstance().getCurrentUser().getUserId());
        uploadParams.put("imgType", pictureType);

        RequestHelper.postWithTenant(this, imageUploadUrl, uploadParams, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int errorCode = response.getInt("code");
                    // A code of 0 marks the message with the matching markId as sent (type 1) and
                    // then sends the IM message with the uploaded image id under the original
                    // messageId. Any other code, a JSON error or a failure callback leaves the
                    // message in the sending state.
                    if (errorCode == 0) { // 成功
                        // 修改消息
                        for (ReceivedMessageBodyBean messageBodyBean : messageAdapter.getMessages()) {
                            if (messageBodyBean.getMessage().getFmfb().getMarkId().equals(markId)) { // 找到对应消息
                                messageBodyBean.setMessageType(1);
                                messageAdapter.notifyDataSetChanged();
                                messageListView.setSelection(messageListView.getCount() - 1);
                                break;
                            }
                        }

                        // 发送图片消息
                        uploadedImageId = response.getJSONObject("data").getString("imageId");
                        int imageWidth = response.getJSONObject("data").getInt("imageWidth");
                        int imageHeight = response.getJSONObject("data").getInt("imageHeight");

                        int thumbnailWidth = response.getJSONObject("data").getInt("mthumbnailWidth");
                        int thumbnailHeight = response.getJSONObject("data").getInt("mthumbnailHeight");

                        FileMessageBody messageBody = new FileMessageBody();
                        messageBody.setId(uploadedImageId);
                        messageBody.setName(imageFile.getName());
                        messageBody.setSize(imageFile.length());
                        // The extension is the text after the last dot of the path, so "123.png"
                        // gives "png".
                        messageBody.setExt(imageFile.getPath().substring(imageFile.getPath().lastIndexOf(".") + 1));
                        messageBody.setFrom("image");
                        messageBody.setWidth(imageWidth);
                        messageBody.setHeight(imageHeight);
                        messageBody.setThumbnailWidth((float) thumbnailWidth);
                        messageBody.setThumbnailHeight(thumbnailHeight);
                        messageBody.setImgType(pictureType);

                        // 发送
                        sendAttachmentMessage(targetUserId, getString(R.string.msg_body_image), messageBody, messageId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {

            }

            @Override
            public void onFinish() {

            }
        });

        return null;
    }

    /**
     * 上传语音
     */
    private String uploadVoice(final File voiceFile, String creator, final Double second, final String markId, final String messageId) {
        // Same flow as uploadImage for a recording: the file goes up under "mfile". On code 0 the
        // message is marked sent, and a voice body with the fileId and length is sent. A failure
        // shows the server text in a toast.
        uploadParams = new RequestParams();
        uploadParams.put("creator", creator);
        try {
            uploadParams.put("mfile", voiceFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        RequestHelper.postWithTenant(this, voiceUploadUrl, uploadParams, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int errorCode = response.getInt("code");
                    if (errorCode == 0) { // 成功
                        // 修改消息
                        for (ReceivedMessageBodyBean messageBodyBean : messageAdapter.getMessages()) {
                            if (messageBodyBean.getMessage().getFmfb().getMarkId().equals(markId)) { // 找到对应消息
                                messageBodyBean.setMessageType(1);
                                messageAdapter.notifyDataSetChanged();
                                messageListView.setSelection(messageListView.getCount() - 1);
                                break;
                            }
                        }
                        // 发送语音消息
                        uploadedFileId = response.getJSONObject("data").getString("fileId");

                        FileMessageBody messageBody = new FileMessageBody();
                        messageBody.setId(uploadedFileId);
                        messageBody.setName(voiceFile.getName());
                        messageBody.setSize(voiceFile.length());
                        messageBody.setExt(voiceFile.getPath().substring(voiceFile.getPath().lastIndexOf(".") + 1));
                        messageBody.setFrom("file");
                        messageBody.setSecond(second);

                        // 发送
                        sendVoiceMessage(targetUserId, getString(R.string.msg_body_voice), messageBody, messageId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                Toast.makeText(SecurityChatActivity.this, arg1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
        return null;
    }

    /**
     * 切换到文字输入
     */
    private void switchToTextInput(boolean hideSoftInput) {
        // Brings back the text field. With hideSoftInput true, used by the emoji button, it hides
        // the keyboard and closes the add view 50 ms later; with false, used by the keyboard
        // button, it asks for the keyboard.
        commentEdit.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        audioRecorderButton.setVisibility(View.GONE);
        commentEdit.requestFocus();
        if (hideSoftInput) {
            hideSoftInput();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLayout.setVisibility(View.GONE);
                }
            }, 50);

        } else {
            showSoftInput();
        }
    }

    /**
     * 强制打开键盘
     */
    public void showSoftInput() {
        // Asks for the keyboard only when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN
        // and some view holds focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEdit, 0);
            }
        }
    }

    /**
     * 强制关闭键盘
     */
    public void hideSoftInput() {
        // Hides the keyboard for the window that holds commentEdit, so commentEdit must already be
        // looked up.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registerReceiver call made in onStart.
        unregisterReceiver(messageReceiver);
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msg" extra chooses the work. A message arrival posts code 1 to reload from the
            // database; audio played posts code 17 with the played message so it is deleted 5
            // seconds later.
            Log.e("SecurityChatActivity", "收到广播消息");
            String action = intent.getStringExtra("msg");
            if ("Sec_Message_Reached".equals(action)) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            if ("Sec_Audio_Played".equals(action)) {
                ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) intent.getSerializableExtra("data");
                Message msg = new Message();
                msg.what = 17;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * 取消退出定时器
     */
    public synchronized void cancelCountdown() {
        // Synchronized because CountdownTask may call it from the timer thread. It resets the
        // seconds to 60, restores the title and discards the Timer.
        countdownSeconds = 60;
        titleBar.setTitle(getResources().getString(R.string.online_msg));
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    /**
     * 开始倒计时，倒计时结束后自动退出
     */
    private void startCountdown() {
        // Cancels any running countdown first, so only one Timer ticks. The task runs at once and
        // then every 1000 ms, so the title first reads 59, and the screen closes on the tick that
        // reaches 0, the 60th.
        cancelCountdown();
        getTimer().scheduleAtFixedRate(new CountdownTask(), 0, 1000);
    }

    private Timer getTimer() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        return countdownTimer;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops an ongoing recording when the screen leaves the foreground.
        if (audioRecorderButton != null) {
            audioRecorderButton.stopRecording();
        }
    }

    /**
     * Root folder for received files. removeMessage looks for them in a subfolder named after the
     * target user id.
     */
    private static String imRootDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/snap_im/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_chat);

        // The database, the parser and the end-time map are set before any handler code can run,
        // because the handler uses all three.
        dbManager = SnapDBManager.getInstance(SnapApplication.getInstance());
        gson =new Gson();
        messageEndTimes = new HashMap<String, Long>();

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // targetUserId and targetName come from the "userId" and "name" extras. They must be set
        // before the adapter is built and before initView formats texts.
        targetUserId = getIntent().getStringExtra("userId");
        targetName = getIntent().getStringExtra("name");
        fromType = getIntent().getIntExtra("from", 0);

        // isFriend must be known before initView, whose initChatBar picks the first hint from it.
        isFriend = ContactHelper.isFriend(targetUserId);

        messageAdapter = new ChatMessageAdapter2(this, messageList, targetUserId);

        initView();

        imManager = com.neusoft.nmaf.im.ImProvider.getInstance();

        // 开启监听，监听对方用户打开阅后即焚聊天
        imManager.subscribe(openListener);

        // 获取对方用户IM权限、在线状态
        List<String> userIds = new ArrayList<String>();
        userIds.add(targetUserId);
        // Asks once for the target's status and permission. onlineStatusListener answers through
        // handler code 3 and then unsubscribes.
        imManager.subscribeWithIds(com.neusoft.nmaf.im.Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),
                userIds, onlineStatusListener);

        // 加入监听，监听个人在线状态变化
        imManager.subscribe(onlineChangeListener);

        // Code 1 loads the unread messages already stored for this chat.
        handler.sendEmptyMessage(1);
    }

    /**
     * After a socket reconnect, the one-shot status query and the online-change subscription are
     * made again.
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess() {

        // 获取对方用户IM权限、在线状态
        List<String> userIds = new ArrayList<String>();
        userIds.add(targetUserId);
        imManager.subscribeWithIds(com.neusoft.nmaf.im.Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(),
                userIds, onlineStatusListener);

        // 加入监听，监听个人在线状态变化
        imManager.subscribe(onlineChangeListener);

    }

    /**
     * 打开阅后即焚聊天
     */
    private ImMessageListener openListener = new ImMessageListener() {

        // Watches the target's open-chat topic and removes that app subscription on the first
        // matching response, so it reacts only once.
        @Override
        public String getTopic() {
            // 监听该topicStr的消息
            String topicStr = com.neusoft.nmaf.im.Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId;
            return topicStr;
        }

        @Override
        public void onMessage(String topicStr) {
            // 这里获取不到数据，无需处理
        }

        @Override
        public void onMessage(GroupListResponse response) {
            String topicStr = com.neusoft.nmaf.im.Constant.App.SECURITY_CHAT_OPEN.getAppStr() + targetUserId;
            if (response.getTopic().equals(topicStr)) {
                imManager.removeAppSubscription(Constant.App.SECURITY_CHAT_OPEN, targetUserId);
            }

        }

    };

    //关闭阅后即焚聊天
    private ImMessageListener closeListener = new ImMessageListener() {

        // Subscribed in onDestroy, after the screen is gone. Like openListener, it removes its
        // subscription after the first matching response on the target's close topic.
        @Override
        public String getTopic() {
            //监听该topicStr的消息
            String topicStr = Constant.App.SECURITY_CHAT_CLOSE.getAppStr() + targetUserId;
            return topicStr;
        }

        @Override
        public void onMessage(String topicPath) { //这里获取不到数据，无需处理
        }

        @Override
        public void onMessage(GroupListResponse data) {
            String topicStr = com.neusoft.nmaf.im.Constant.App.SECURITY_CHAT_CLOSE.getAppStr() + targetUserId;
            if (data.getTopic().equals(topicStr)) {
                // 接收处理服务器返回数据
                imManager.removeAppSubscription(com.neusoft.nmaf.im.Constant.App.SECURITY_CHAT_CLOSE, targetUserId);
            }
        }

    };

    /**
     * 如果用户状态变化，会收到服务器消息
     */
    private ImMessageListener onlineChangeListener = new com.neusoft.nmaf.im.ImMessageListener() {

        // Topic for the target's online changes. Each message body is parsed as an integer and
        // posted as code 15; a body that does not parse is dropped.
        @Override
        public String getTopic() {
            String topicStr = com.neusoft.nmaf.im.Constant.Topic.TOPIC_ONLINE_CHANGE.getTopicStr() + targetUserId;
            return topicStr;
        }

        @Override
        public void onMessage(String message) {
            // 接收处理服务器返回数据
            try {
                Integer online = Integer.parseInt(message);
                Message msg = new Message();
                msg.what = 15;
                msg.obj = online;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }

        }

        @Override
        public void onMessage(com.neusoft.nmaf.im.beans.GroupListResponse response) {

        }
    };

    /**
     * 初始化底部按钮
     */
    private ImMessageListener onlineStatusListener = new com.neusoft.nmaf.im.ImMessageListener() {

        // Answers the status query made in onCreate. The first list entry gives online state and
        // permission; an empty list leaves -2 and an empty permission, which code 3 treats as
        // offline.
        @Override
        public String getTopic() {
            String topicStr = com.neusoft.nmaf.im.Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + targetUserId;
            return topicStr;
        }

        @Override
        public void onMessage(String topicPath) { //这里获取不到数据，无需处理
        }

        @Override
        public void onMessage(com.neusoft.nmaf.im.beans.GroupListResponse response) {
            Integer online = -2;
            String imPermit = "";
            String topicStr = com.neusoft.nmaf.im.Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + targetUserId;
            if (response.getTopic().equals(topicStr)) {
                // 接收处理服务器返回数据
                List<ReceivedMessageBodyBean> list = response.getData().getDatas();
                if (list.size() > 0) {
                    ReceivedMessageBodyBean mb = list.get(0);
                    online = mb.getOnline();
                    imPermit = mb.getImPermit();
                }
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putInt("online", online);
                data.putString("imPermit", imPermit);
                msg.setData(data);
                handler.sendMessage(msg);
                //取消订阅
                imManager.unsubscribeTopic(com.neusoft.nmaf.im.Constant.Topic.GET_USERS_ONLINE_STATUS, targetUserId);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the current chat markers in ImHelper, stops the message queue, the online-change
        // subscription and the countdown, then subscribes closeListener.
        hideSoftInput();
        ImHelper.currentChatId = "";
        ImHelper.currentChatType = "";
        // 订阅处理消息队列
        imManager.removeQueueSubscription(com.neusoft.nmaf.im.Constant.Queue.SECURITY_CHAT_RECEIVEMSG, "/" + targetUserId);

        ArrayList<String> topicStrs = new ArrayList<String>();
        topicStrs.add(targetUserId);
        imManager.unsubscribeQueue(com.neusoft.nmaf.im.Constant.Queue.SECURITY_CHAT_RECEIVEMSG, targetUserId);
        imManager.unsubscribe(onlineChangeListener);
        cancelCountdown();

        // 退出阅后即焚页面，开启监听，监听对方用户关闭阅后即焚聊天
        imManager.subscribe(closeListener);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes before the cursor in commentEdit when the emoji panel's backspace is tapped.
        EmojiconsFragment.backspace(commentEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    @UIEventHandler(UIEventType.ReceivedSecurityMsg)
    public void eventOnReceivedSecurityMsg(UIEvent uiEvent) {
        // Reacts only to messages for this target and posts code 1, so the new rows are read from
        // the database. A null message is ignored.
        String userId = (String) uiEvent.getData("targetUserId");
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        if (message == null) return;
        if (TextUtils.equals(userId, targetUserId) && TextUtils.equals("security", "security")) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        // Accepts events sent by the target or sent by this user to the target. With permission
        // missing, the no-permission text wins. In friend-only mode an online target opens the
        // chat bar, while an offline one cancels the countdown and shows the not-friend text.
        // Outside friend-only mode the view is left unchanged.
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");

        String userId = UserProfileManager.getInstance().getUserId();
        if (CommonUtils.isEqual(data.getSender(), targetUserId) || (CommonUtils.isEqual(data.getSender(), userId) && CommonUtils
                .isEqual(data.getRecipient(), targetUserId))) {// 是对方传来的
            isFriend = true;
            // 1.判断IM权限
            if (!MessageUtils.isAcceptable(imPermit)) {
                String nonPermit = getResources().getString(R.string.private_chat_target_have_no_im_permit);
                String hitPer = String.format(nonPermit, targetName);
                waitUserComment.setText(hitPer);
                waitUserContainer.setVisibility(View.VISIBLE);
                chatBarContainer.setVisibility(View.GONE);
            } else {
                // 2.设置了只可以和好友私聊，判断在线状态
                if (UserProfileManager.getInstance().isFriendChatOnly()) {
                    if (targetOnline) { // 好友在线则显示好友互动消息
                        waitUserContainer.setVisibility(View.GONE);
                        chatBarContainer.setVisibility(View.VISIBLE);
                    } else { // 如果非在线
                        cancelCountdown();
                        String notFriendTip = getResources().getString(R.string.not_friend);
                        String hitPer = String.format(notFriendTip, targetName);
                        waitUserComment.setText(hitPer);
                        waitUserContainer.setVisibility(View.VISIBLE);
                        chatBarContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        // Uses the same sender match as the accept event and sets isFriend to false. The
        // no-permission text or, in friend-only mode, the not-friend text then replaces the chat
        // bar.
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");

        String userId = UserProfileManager.getInstance().getUserId();
        if (CommonUtils.isEqual(data.getSender(), targetUserId) || (CommonUtils.isEqual(data.getSender(), userId) && CommonUtils
                .isEqual(data.getRecipient(), targetUserId))) {// 是对方传来的
            isFriend = false;
            // 1.判断IM权限
            if (!MessageUtils.isAcceptable(imPermit)) {
                String nonPermit = getResources().getString(R.string.private_chat_target_have_no_im_permit);
                String hitPer = String.format(nonPermit, targetName);
                waitUserComment.setText(hitPer);
                waitUserContainer.setVisibility(View.VISIBLE);
                chatBarContainer.setVisibility(View.GONE);
            } else {
                // 2.设置了只可以和好友私聊，判断在线状态
                if (UserProfileManager.getInstance().isFriendChatOnly()) {
                    String notFriendTip = getResources().getString(R.string.not_friend);
                    String hitPer = String.format(notFriendTip, targetName);
                    waitUserComment.setText(hitPer);
                    waitUserContainer.setVisibility(View.VISIBLE);
                    chatBarContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread, so it only lowers the counter and posts code 19; the handler
     * updates the title and closes the screen on the UI thread.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            try {
                countdownSeconds--;
                handler.sendEmptyMessage(19);
            } catch (Exception e) {
                e.printStackTrace();
                cancelCountdown();
            }
        }

    }

    /**
     * Holds the activity weakly, so delayed deletes, which may wait a full message lifetime, do
     * not keep a finished screen alive. Messages for a collected or destroyed activity are
     * dropped.
     */
    static class MessageHandler extends Handler {

        WeakReference<SecurityChatActivity> activityRef = null;

        MessageHandler(SecurityChatActivity activity) {
            activityRef = new WeakReference<SecurityChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SecurityChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isDestoryedActivity()) {
                Log.e("snap_im_error", "SecurityChatActivity is destoryed");
                return;
            }
            Integer online = -1;
            final String targetUserId = activity.targetUserId;
            final String userId = activity.selfUserId;
            switch (msg.what) {
                // 阅后即焚聊天消息
                case 1:
                // Codes 1 and 11 read new rows from the database. If the recent list has no
                // "security" conversation with this target and IM is connected, an invitation is
                // sent first.
                case 11:
                    if (ConversationSorter.findConversation("security", activity.targetUserId, ImListFragment.getRecentMessages()) == null) {
                        if (ImHelper.checkConnected(true)) {
                            ImProvider imManger = ImProvider.getInstance();
                            imManger.inviteSecurityChat(activity.targetUserId);
                        }
                    }
                    String chatId = MessageUtils.makeChatKey(userId, targetUserId);
                    List<MessageVO> newMessageList;
                    // After the first load, lastOid is passed to getSecurityMessages instead of
                    // the unread query.
                    if (activity.lastOid > 0) {
                        newMessageList = activity.dbManager.getSecurityMessages(chatId, activity.lastOid);
                    } else {
                        newMessageList = activity.dbManager.getUnreadSecurityMessages(chatId);
                    }

                    if (newMessageList != null && newMessageList.size() > 0) {
                        // 有消息时隐藏"立即邀请"布局
                        if (activity.privateInviteText.getVisibility() == View.VISIBLE) {

                            activity.privateIntroduceLayout.setVisibility(View.GONE);
                            activity.privateInviteText.setVisibility(View.GONE);
                            activity.privateInfoText.setVisibility(View.GONE);
                        }

                        for (MessageVO msgVO : newMessageList) {
                            Log.d("SecurityChatActivity", " Receive: " + msgVO);

                            try {
                                ReceivedMessageBodyBean bodyBean = activity.gson.fromJson(msgVO
                                        .getBody(), ReceivedMessageBodyBean.class);
                                long now = new Date().getTime();

                                // 未读，需要设置阅读时间
                                if (msgVO.getReadState() == 0) {
                                    msgVO.setDate(now);
                                    msgVO.setEndDate(now + msgVO.getTtl());
                                    msgVO.setReadState(1);
                                } else if (MessageUtils.isSelfSent(bodyBean)
                                        && 1 == msgVO
                                        .getReadState()) {
                                    continue;
                                }

                                activity.messageAdapter.addMessage(bodyBean);

                                // 缓存消息结束时间
                                activity.messageEndTimes.put(msgVO.getMid(), msgVO.getEndDate());

                                activity.lastOid = msgVO.getOid();

                                // 语音/文件消息不在此定时删除，图片和文本到期后删除
                                boolean needDelete = true;
                                ReceivedMessageFileBean fmfb = bodyBean.getMessage().getFmfb();
                                // Only image messages and messages without a file id get a timed
                                // delete after remainingTtl. Voice and file messages wait for the
                                // played broadcast, code 17.
                                if (!TextUtils.isEmpty(fmfb.getId())
                                        && !"image".equals(fmfb.getFrom())) {
                                    needDelete = false;
                                }
                                if (needDelete) {
                                    Message delMsg = new Message();
                                    delMsg.what = 10;
                                    delMsg.obj = bodyBean;
                                    activity.handler.sendMessageDelayed(delMsg, activity
                                            .remainingTtl(msgVO));
                                }
                            } catch (Exception e) {
                                Log.e("SecurityChatActivity", "对象转换出现异常", e);
                            }
                        }
                        activity.messageListView.setSelection(activity.messageListView.getCount() - 1);
                        // Writes the stamped read state and end dates back for the whole batch,
                        // including the skipped rows.
                        activity.dbManager.updateMessages(newMessageList);
                    }

                    break;

                // Code 15 carries the target's new online value: 2 or 3 is online, 0 or 1 is
                // offline, and 4 and 5 are the permission cases. Other values are ignored.
                case 15:
                    //接收处理服务器返回数据
                    online = (Integer) msg.obj;
                    switch (online) {
                        case 2:
                        case 3: {// 在线
                            // Going online cancels the countdown and the friend-only check picks
                            // the view. A failed permission check afterwards overrides it with the
                            // no-permission text.
                            activity.targetOnline = true;

                            activity.securityBackground.setImageResource(R.drawable.security_chat_bg_online);
                            // 移除定时退出
                            activity.cancelCountdown();
                            activity.titleBar.setTitle(activity.getResources().getString(R.string.online_msg));
                            // 设置了只可以和好友私聊，判断是否好友
                            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                                if (activity.isFriend) {
                                    activity.waitUserContainer.setVisibility(View.GONE);
                                    activity.chatBarContainer.setVisibility(View.VISIBLE);
                                    String toastText = String.format(activity.getString(R.string.security_chat_target_oline), activity.targetName);
                                    Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.hintText = activity.getResources().getString(R.string.not_friend);
                                    activity.hintText = String.format(activity.hintText, activity.targetName);
                                    activity.waitUserComment.setText(activity.hintText);
                                    activity.waitUserContainer.setVisibility(View.VISIBLE);
                                    activity.chatBarContainer.setVisibility(View.GONE);
                                }
                            } else {
                                activity.waitUserContainer.setVisibility(View.GONE);
                                activity.chatBarContainer.setVisibility(View.VISIBLE);
                                String toastText = String.format(activity.getString(R.string.security_chat_target_oline), activity.targetName);
                                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                            }
                            // 判断对方IM权限
                            if (!MessageUtils.isAcceptable(activity.imPermit)) {
                                String nonPermit = activity.getResources().getString(R.string.private_chat_target_have_no_im_permit);
                                activity.hintText = String.format(nonPermit, activity.targetName);
                                activity.waitUserComment.setText(activity.hintText);
                                activity.waitUserContainer.setVisibility(View.VISIBLE);
                                activity.chatBarContainer.setVisibility(View.GONE);
                            }

                            break;
                        }
                        case 0:
                        case 1:// 离线
                        {
                            // Going offline restarts the countdown unless friend-only mode applies
                            // and the target is not a friend. If the permission check fails, the
                            // no-permission text replaces the hint before formatting.
                            activity.targetOnline = false;
                            activity.securityBackground.setImageResource(R.drawable.security_chat_bg_offline);
                            activity.waitUserContainer.setVisibility(View.VISIBLE);
                            activity.chatBarContainer.setVisibility(View.GONE);  // 界面底部的对话框不显示
                            // 设置私聊时提示信息
                            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                                if (activity.isFriend) {
                                    activity.hintText = activity.getResources().getString(R.string.private_chat_person_offline_and_wait);
                                    activity.startCountdown();// 开启定时退出
                                } else {
                                    // 不是朋友，构造消息
                                    activity.hintText = activity.getResources().getString(R.string.not_friend);
                                }
                            } else {
                                activity.hintText = activity.getResources().getString(R.string.private_chat_person_offline_and_wait);
                                activity.startCountdown();// 开启定时退出
                            }

                            // 判断对方IM权限
                            if (!MessageUtils.isAcceptable(activity.imPermit)) {
                                activity.hintText = activity.getResources().getString(R.string.private_chat_target_have_no_im_permit);
                            }

                            activity.hintText = String.format(activity.hintText, activity.targetName);
                            activity.waitUserComment.setText(activity.hintText);

                            break;
                        }
                        case 4:
                            activity.showHasImPermit();
                            break;
                        case 5:
                            activity.showNoImPermit();
                            break;
                        default:
                            break;
                    }


                    break;

                case 17:
                    //语音播放之后5秒删除
                    Message delMsg = new Message();
                    delMsg.what = 10;
                    delMsg.obj = msg.obj;
                    // Played audio is removed 5000 ms later through the same code 10 path as
                    // expired messages.
                    activity.handler.sendMessageDelayed(delMsg, 5000);
                    break;

                case 3:
                    // Code 3 is the one-shot status answer. Unlike code 15 it checks permission
                    // before friendship, and when offline it leaves the countdown started by
                    // initChatBar as it is.
                    Bundle data = msg.getData();
                    online = data.getInt("online");
                    activity.imPermit = data.getString("imPermit");
                    if (online == 2 || online == 3) {
                        // 在线
                        activity.cancelCountdown();

                        activity.targetOnline = true;
                        activity.securityBackground.setImageResource(R.drawable.security_chat_bg_online);

                        // 1.判断对方IM权限
                        if (!MessageUtils.isAcceptable(activity.imPermit)) {
                            String nonPermit = activity.getResources().getString(R.string.private_chat_target_have_no_im_permit);
                            activity.hintText = String.format(nonPermit, activity.targetName);
                            activity.waitUserComment.setText(activity.hintText);
                            activity.waitUserContainer.setVisibility(View.VISIBLE);
                            activity.chatBarContainer.setVisibility(View.GONE);
                        } else {
                            // 2.设置了只可以和好友私聊，判断是否好友
                            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                                if (activity.isFriend) {
                                    activity.waitUserContainer.setVisibility(View.GONE);
                                    activity.chatBarContainer.setVisibility(View.VISIBLE);
                                } else {
                                    activity.hintText = activity.getResources().getString(R.string.not_friend);
                                    activity.hintText = String.format(activity.hintText, activity.targetName);
                                    activity.waitUserComment.setText(activity.hintText);
                                    activity.waitUserContainer.setVisibility(View.VISIBLE);
                                    activity.chatBarContainer.setVisibility(View.GONE);
                                }
                            } else {
                                activity.waitUserContainer.setVisibility(View.GONE);
                                activity.chatBarContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        activity.targetOnline = false;
                        // 离线
                        activity.securityBackground.setImageResource(R.drawable.security_chat_bg_offline);
                        activity.waitUserContainer.setVisibility(View.VISIBLE);
                        activity.chatBarContainer.setVisibility(View.GONE);   // 底部对话框不显示
                        // 设置私聊时提示信息
                        if (UserProfileManager.getInstance().isFriendChatOnly()) {
                            if (activity.isFriend) {
                                activity.hintText = activity.getResources().getString(R.string.private_chat_wait_person_and_have_noticed);
                            } else {
                                activity.hintText = activity.getResources().getString(R.string.not_friend);
                            }
                        } else {
                            activity.hintText = activity.getResources().getString(R.string.private_chat_wait_person_and_have_noticed);
                        }

                        // 1.判断对方IM权限
                        if (!MessageUtils.isAcceptable(activity.imPermit)) {
                            activity.hintText = activity.getResources().getString(R.string.private_chat_target_have_no_im_permit);
                        }

                        activity.hintText = String.format(activity.hintText, activity.targetName);
                        activity.waitUserComment.setText(activity.hintText);
                    }

                    break;

                case 10:
                    try {
                        // Removes the row from the adapter first, then the files, end time and
                        // database row. Errors are logged.
                        ReceivedMessageBodyBean msgBody = (ReceivedMessageBodyBean) msg.obj;
                        activity.messageAdapter.removeMessage(msgBody);
                        activity.messageListView.setSelection(activity.messageListView.getCount()
                                - 1);
                        activity.removeMessage(msgBody);
                    } catch (Exception e) {
                        Log.e("SecurityChatActivity", "对象转换出现异常", e);
                    }
                    break;

                case 19:
                    // While seconds remain, the title shows them. At 0 the timer is cancelled, the
                    // title reset, a toast shown, and back() leaves the screen.
                    if (activity.countdownSeconds > 0) {
                        String format = activity.getResources().getString(R.string.offline_please_wait);
                        String countdownSeconds = String.format(format, activity.countdownSeconds);
                        activity.titleBar.setTitle(countdownSeconds);
                    } else { // 关闭页面
                        activity.cancelCountdown();
                        activity.titleBar.setTitle(activity.getString(R.string.online_msg));
                        ToastUtils.showToastOnUiThread(activity, activity.getString(R.string.security_chat_target_no_response));
                        activity.back();
                    }
                    break;
            }
        }

    }

    protected void showTipDialog2(String msg) {
        // Reuses one dialog. The content and OK listener are set on each call, and show is skipped
        // while the dialog is already visible.
        if (tipDialog == null) {
            tipDialog = new MessageDialog(getActivity());
        }
        tipDialog.setContent(msg);
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }
}
