/*
 * Shows the detail page for one saved item that another screen passes in as a serialized
 * CollectionResponse. onCreate finds the views, fills them from the item, then wires the
 * listeners. The numeric collectType picks what is shown and what a tap does: text, image, file,
 * voice, web link or official-account article. The title bar's right button opens a menu with
 * forward (every type but voice), edit remark and delete. Editing the remark goes through another
 * screen and comes back in onActivityResult. Deleting posts to the server and closes the page on
 * success. The voice player is made while binding, stopped in onStop and released in onDestroy.
 */
package com.neusoft.snap.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.ContextMenuDialog.MenuItem2;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.VoicePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏详情
 */
public class CollectionDetailActivity extends NmafFragmentActivity implements View.OnClickListener {
    // title
    private SnapTitleBar titleBar;
    // 收藏联系人（公众号）头像
    private ImageView headImage;
    // 收藏联系人（公众号）姓名
    private TextView titleView;
    // 职位(公众号的话是简介)
    private TextView positionView;
    // 部门(公众号不显示)
    private TextView deptView;
    // 收藏文字内容
    private TextView textContentView;
    /**
     * Shared row for the file, voice, web and article types. The same view is the tap target that
     * onClick routes on collectType.
     */
    private RelativeLayout fileLayout;
    // 文件icon
    private ImageView fileIcon;
    // 收藏文件标题（公众号是这个）
    private TextView fileTopView;
    // 收藏文件大小（语音时长）
    private TextView fileBottomView;
    // 收藏网页Link
    private TextView webUrlView;
    // 图片
    private ImageView imageContent;
    // 收藏来源
    private TextView timeView;
    // 收藏备注
    private TextView remarkView;

    // 图片加载
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built at the start of bindCollection, before the null check on the item, so it is ready
     * before bindSender and the content branches use it.
     */
    private DisplayImageOptions displayOptions;

    // 收藏对象
    private CollectionResponse collection;
    // 收藏类型
    private int collectType;

    // 语音播放器
    private VoicePlayer voicePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);
        // The order matters. findViews must fill the view fields before bindCollection writes into
        // them. initListeners runs last because it only attaches the play listener once
        // bindCollection has created voicePlayer.
        findViews();
        bindCollection();
        initListeners();
    }

    /**
     * 收藏绑定
     */
    private void bindCollection() {
        // 设置图片显示参数
        displayOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.item_collection_web_url)
                        .showImageForEmptyUri(R.drawable.item_collection_web_url)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

        // If the extra is absent, every view keeps its layout default and voicePlayer stays null.
        // The later null checks on collection and voicePlayer cover that case.
        collection = (CollectionResponse) getIntent().getSerializableExtra("COLLECTION_DETAIL");
        if (collection == null) {
            return;
        }

        // The player is set up for every type, not only voice, using the item's file bean and the
        // chat peer as its subdirectory. Tapping the file row only starts playback when
        // collectType is 4.
        voicePlayer = VoicePlayer.getInstance(this);
        voicePlayer.setVoiceMessage(collection.msgFileBean);
        voicePlayer.setSubDir(getPeerId(collection));

        // 名称、所属、引用信息设置
        bindSender(collection);

        // 收藏内容
        collectType = collection.collectType;
        // Type codes used across this class: 0 text, 1 image, 3 file, 4 voice, 6 web page, 7
        // article. Any other value only reaches the else branch, which hides the text view.
        if (0 == collectType) {// 文字
            textContentView.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            imageContent.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(collection.textMsg)) {
                textContentView.setText(collection.textMsg);
            }
        } else if (7 == collectType) {// 公众号
            fileLayout.setVisibility(View.VISIBLE);
            imageContent.setVisibility(View.GONE);
            // For an article the row shows the article avatar as the icon, its title on top and
            // its brief below. The text view is not hidden in this branch, so it keeps its layout
            // visibility.
            imageLoader.displayImage(
                    ImUrls.getImageObtainUrl(collection.articleVO.getAvatar()),
                    fileIcon,
                    displayOptions);
            fileTopView.setText(collection.articleVO.getTitle());
            fileBottomView.setText(collection.articleVO.getBrief());
        } else if (6 == collectType) {// 网页
            fileLayout.setVisibility(View.VISIBLE);
            webUrlView.setVisibility(View.VISIBLE);
            imageContent.setVisibility(View.GONE);
            // The web item keeps its full message as JSON. If JSonUtils returns null, the row
            // stays visible with its default texts.
            ReceivedMessageBaseBean messageBaseBean =
                    JsonUtils.fromJson(collection.message,
                            ReceivedMessageBaseBean.class);
            if (messageBaseBean != null) {
                ReceivedMessageMsgJsonBean msgJsonBean =
                        messageBaseBean.getMsgJson();
                fileTopView.setText(msgJsonBean.title);
                // The bottom line holds the message's msg field. onClick later reads this text
                // back as the URL to open for type 6.
                fileBottomView.setText(messageBaseBean.getMsg());
                webUrlView.setText(msgJsonBean.description);
                imageLoader.displayImage(msgJsonBean.avatar,
                        fileIcon,
                        displayOptions);
            }
        } else {
            // Image, file and voice all need the attached file bean. Without it the method returns
            // before any content view is changed.
            ReceivedMessageFileBean msgFileBean = collection.msgFileBean;
            if (msgFileBean == null) {
                return;
            }
            textContentView.setVisibility(View.GONE);
            if (1 == collectType) {// 图片
                fileLayout.setVisibility(View.GONE);
                imageContent.setVisibility(View.VISIBLE);
                // The full-size path is kept in the view tag, and onClick reads it back to open
                // the pager. Only the thumbnail is loaded here.
                imageContent.setTag(msgFileBean.getRealPath());
                imageLoader.displayImage(msgFileBean.getThumbnailPath(), imageContent, displayOptions);
            } else if (3 == collectType) {// 文件
                fileLayout.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
                fileIcon.setImageResource(R.drawable.item_collection_file);
                String fileName = "《" + msgFileBean.getName() + "》";
                fileTopView.setText(fileName);
                // The byte count is unboxed with longValue, so a null size would throw here.
                String fileSize = SnapUtils.formatFileSize(msgFileBean.getSize().longValue());
                fileBottomView.setText(fileSize);
            } else if (4 == collectType) {// 语音
                fileLayout.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
                fileIcon.setImageResource(R.drawable.item_collection_voice);
                fileTopView.setText(R.string.voice);
                // The voice length in seconds gets a trailing double quote; for example, 12 shows
                // as 12".
                String voiceSize = msgFileBean.getSecond() + "\"";
                fileBottomView.setText(voiceSize);
            } 
        }

    }

    /**
     * 获取对方Id
     */
    private String getPeerId(CollectionResponse response) {
        // The peer is whichever side of the chat is not the logged-in user. If user "u1" is the
        // recipient and "u2" the sender, the result is "u2"; otherwise it is the recipient.
        // openFileDetail repeats this rule inline.
        String recipient = response.recipient;
        String peerId = TextUtils.equals(UserProfileManager.getInstance()
                .getUserId(),
                recipient) ? response.sender : recipient;
        return peerId;
    }

    /**
     * 名称、所属、引用信息设置
     */
    private void bindSender(CollectionResponse response) {
        String avatarUrl = "";
        String title = "";
        String positionName = "";
        // Articles take the avatar from the article's public-account avatar and the subtitle from
        // the introduce field. Other items use the sender's avatar and build the subtitle from
        // group and position.
        if (TextUtils.equals(response.type, "public_account_article")) {// 公众号
            avatarUrl =
                    ImUrls.getUserMiddleAvatarUrl(response.articleVO
                            .getPubAccountAvatar());
            title = response.senderName;
            positionName = response.introduce;
        } else {
            avatarUrl =
                    ImUrls.getMiddleAvatarUrl(response.sender);
            title = response.senderName;
            if (!TextUtils.isEmpty(response.discussionGroupName)) {
                positionName += response.discussionGroupName;
            }
            // The subtitle is the group name, if any, then a space and the position. Group "Dev"
            // with position "Lead" gives "Dev Lead", and no group gives " Lead".
            positionName += " " + response.senderPosition;
            if (!TextUtils.isEmpty(response.senderDept)) {
                deptView.setText(response.senderDept);
            }
        }
        // 头像
        imageLoader.displayImage(avatarUrl,
                headImage,
                displayOptions);
        // 标题
        titleView.setText(title);
        // 简介
        positionView.setText(positionName);
        // 收藏时间
        String timeSource =
                getString(R.string.collection_from)
                        + DateUtils.formatTimestamp(response.time,
                                DateUtils.DATE_FORMAT_2);
        // The time line is the collection_from string followed by the timestamp formatted with
        // DATE_FORMAT_2.
        timeView.setText(timeSource);
        // 收藏备注
        if (response.remarks != null
                && response.remarks.size() > 0) {
            // Only the first remark is shown, with the collection_ps prefix added for display
            // only. With no remark, the view keeps its layout text and colour.
            String remark = response.remarks.get(0);
            if (!TextUtils.isEmpty(remark)) {
                remarkView.setTextColor(getResources().getColor(
                        R.color.common_gray_txt_color));
                remark = getString(R.string.collection_ps) + remark;
                remarkView.setText(remark);
            }
        }
    }

    /**
     * The back button finishes the page and the right button opens the type-dependent menu. The
     * remark, file row and image views all share this class's onClick.
     */
    private void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenu();
            }
        });
        remarkView.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        imageContent.setOnClickListener(this);
        // voicePlayer is null when no item was passed in, so no play listener is set. The icon
        // switches to the chat voice animation while playing and back to the static voice icon
        // when playback stops.
        if (voicePlayer != null) voicePlayer.setPlayListener(new VoicePlayer.VoicePlayListener() {
            @Override
            public void onPlayStart() {
                fileIcon.setImageResource(R.drawable.anim_chat_voice_left);
                AnimationDrawable drawable = (AnimationDrawable) fileIcon.getDrawable();
                drawable.start();
            }

            @Override
            public void onPlayStop() {
                // The cast assumes onPlayStart has already replaced the icon with the animation
                // resource. The static icon set in bindCollection is not cast here.
                AnimationDrawable drawable = (AnimationDrawable) fileIcon.getDrawable();
                drawable.stop();
                fileIcon.setImageResource(R.drawable.item_collection_voice);
            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadFinish() {

            }
        });
    }

    /**
     * 展示菜单
     */
    private void showActionMenu() {
        // Voice items (type 4) get the short menu without forwarding. All other types get the full
        // menu.
        if (collectType == 4) {
            showEditMenu();
        } else {
            showFullMenu();
        }
    }

    /**
     * 转发给朋友
     */
    private void forwardToFriend() {
        if (collection == null) {
            return;
        }
        // Each supported type has to set both beans. Any type not handled below leaves them null
        // and the method ends at the null check without forwarding.
        ReceivedMessageBaseBean messageBase = null;
        ReceivedMessageFileBean fileBean = null; // 消息附件
        try {
            // The message is parsed as JSON before the type is checked, even for articles that
            // never read it. A parse failure, or a missing "msg" or "file" key, lands in the catch
            // and nothing is forwarded.
            JSONObject jsonObject = new JSONObject(collection.message);
            // 消息实体封装
            ReceivedMessageBodyBean messageBean = new ReceivedMessageBodyBean();
            if (0 == collectType) {
                messageBase = new ReceivedMessageBaseBean();
                // Text forwards only the msg string. It still gets an empty file bean with from
                // set to "", because the null check below requires one.
                messageBase.setMsg(jsonObject.getString("msg"));
                fileBean = new ReceivedMessageFileBean();
                fileBean.setFrom("");

            } else if (1 == collectType || 4 == collectType) {
                // Image and voice rebuild the attachment from the message's "file" object and keep
                // the msg text alongside it.
                messageBase = new ReceivedMessageBaseBean();
                fileBean =
                        JsonUtils.fromJson(jsonObject.get("file").toString(),
                                ReceivedMessageFileBean.class);
                messageBase.setMsg(jsonObject.getString("msg"));
            } else if (3 == collectType) {
                // 无网盘权限时不支持转发文件
                if (!UserProfileManager.getInstance().isPanPermitted()) {
                    ToastUtils.showToastOnUiThread(CollectionDetailActivity.this,
                            getString(R.string.online_disk_no_auth));
                    return;
                }

                messageBase = new ReceivedMessageBaseBean();
                fileBean =
                        JsonUtils.fromJson(jsonObject.get("file").toString(),
                                ReceivedMessageFileBean.class);
                messageBase.setMsg(jsonObject.getString("msg"));
            } else if (7 == collectType) {
                messageBase = new ReceivedMessageBaseBean();
                fileBean = new ReceivedMessageFileBean();
                // Articles send the serialized article as the file bean content, tagged with the
                // same "public_account_article" value that bindSender checks on the item type.
                fileBean.setFrom("public_account_article");
                fileBean.setContent(JsonUtils.toJson(collection.articleVO));
            } else if (6 == collectType) {
                // Web items reuse the whole parsed message and attach an empty file bean so the
                // null check passes.
                fileBean = new ReceivedMessageFileBean();
                messageBase =
                        JsonUtils.fromJson(collection.message,
                                ReceivedMessageBaseBean.class);
            }
            if (messageBase == null
                    || fileBean == null) {
                return;
            }
            // The attachment hangs off the base message, which is wrapped in a body bean. The
            // contact picker receives that body bean with both other arguments null.
            messageBase.setFmfb(fileBean);
            messageBean.setMessage(messageBase);
            ContactHelper.selectMembersToForward(getActivity(),
                    null,
                    null,
                    messageBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除收藏项
     */
    private void showDeleteDialog() {
        if (collection == null) {
            return;
        }
        // A confirmation dialog guards deletion. Only the OK button starts the request, and Cancel
        // has an empty handler.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.cancel_collect));
        dialog.setMessage(getString(R.string.cancel_collection));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkText(getString(R.string.confirm_button));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network availability is checked before the request is posted. When offline, only
                // a toast is shown and the item stays.
                if (NetworkUtils.isNetworkAvailable()) {
                    // 调用http请求
                    deleteCollection(collection.id);
                } else {
                    ToastUtils.showToastOnUiThread(CollectionDetailActivity.this,
                            getString(R.string.network_error));
                }
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * 编辑备注
     */
    private void editRemark() {
        if (collection == null) {
            return;
        }
        // The editor receives the item id and the current remark. It is started with request code
        // 102, which onActivityResult matches.
        Intent intent = new Intent(CollectionDetailActivity.this, EditInfoActivity.class);
        // 收藏Id
        intent.putExtra("COLLECTION_DETAIL_ID", collection.id);
        // 从收藏信息中取得备注
        List<String> list = collection.remarks;
        String remark = "";
        if (list != null && !list.isEmpty()) {
            remark = list.get(0);
        }
        // Remarks saved by onActivityResult carry the collection_ps prefix, while those from the
        // server may not. Removing it makes the editor see bare text in both cases. replaceAll
        // reads the prefix string as a regular expression.
        remark = remark.replaceAll(getString(R.string.collection_ps), "");
        intent.putExtra("COLLECTION_DETAIL_REMARK", remark);
        startActivityForResult(intent, 102);
    }

    private void findViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.collection_detail_title_bar);
        headImage = (ImageView) findViewById(R.id.collect_detail_head);
        titleView = (TextView) findViewById(R.id.collect_detail_title);
        positionView = (TextView) findViewById(R.id.collect_detail_position);
        deptView = (TextView) findViewById(R.id.collect_detail_dept);
        textContentView = (TextView) findViewById(R.id.collect_detail_text_content);
        fileLayout = (RelativeLayout) findViewById(R.id.collect_detail_file_layout);
        fileIcon = (ImageView) findViewById(R.id.collect_detail_file_icon);
        fileTopView = (TextView) findViewById(R.id.collect_detail_file_top);
        fileBottomView = (TextView) findViewById(R.id.collect_detail_file_bottom);
        webUrlView = (TextView) findViewById(R.id.collect_detail_web_url_content);
        imageContent = (ImageView) findViewById(R.id.collect_detail_img_content);
        timeView = (TextView) findViewById(R.id.collect_detail_time);
        remarkView = (TextView) findViewById(R.id.collect_detail_remark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the remark editor that carries the remark extra changes
        // anything. Other results leave the view and the list as they were.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("COLLECTION_DETAIL_REMARK")) {
                        String remark = data.getStringExtra("COLLECTION_DETAIL_REMARK");
                        // The list is created if needed and always cleared, so it holds at most
                        // one remark afterwards.
                        if (collection.remarks == null) collection.remarks = new ArrayList<String>();
                        collection.remarks.clear();
                        // An empty remark leaves the list empty and shows the add-remark prompt in
                        // its own colour.
                        if (TextUtils.isEmpty(remark)) {
                            remarkView.setText(R.string.collection_add_ps);
                            remarkView.setTextColor(getResources()
                                    .getColorStateList(R.color.collection_remark_txt_color));
                        } else {
                            remark = getString(R.string.collection_ps) + remark;
                            remarkView.setText(remark);
                            remarkView.setTextColor(getResources()
                                    .getColorStateList(R.color.common_gray_txt_color));
                            // The stored entry includes the display prefix. That is why editRemark
                            // strips it before passing the remark on.
                            collection.remarks.add(remark);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_detail_remark:
                editRemark();
                break;
            case R.id.collect_detail_img_content:
                // The tag holds the real image path set while binding. It is empty for non-image
                // items, and then nothing opens. The pager gets a one-element array starting at
                // index 0.
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    String[] imageUrls = new String[] {
                            url
                    };
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.collect_detail_file_layout:
                // The file row means different things per type: 3 opens file details, 4 toggles
                // playback, 7 opens the article and 6 opens the web page. Text and image items
                // never reach it, since the row is hidden for them.
                if (collectType == 3) {// 文件
                    if (collection != null) {
                        openFileDetail(collection);
                    }
                } else if (collectType == 4) {// 语音
                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stopPlayback();
                        } else {
                            // One tap both starts and stops: a playing message stops, otherwise
                            // playback starts with this activity as context.
                            voicePlayer.playVoiceMessage(CollectionDetailActivity.this);
                        }
                    }
                } else if (collectType == 7) {// 公众号
                    if (collection != null) {
                        Intent intent = new Intent(this, ArticleDetailActivity.class);
                        intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", collection.articleVO);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        startActivity(intent);
                    }
                } else if (collectType == 6) {
                    if (collection != null) {
                        Intent intent = new Intent(this, H5AppActivity.class);
                        // The URL is taken from the bottom text, which bindCollection filled with
                        // the web message's msg field.
                        intent.putExtra("H5_URL", fileBottomView.getText().toString());
                        intent.putExtra("H5_TITLE", "");
                        intent.putExtra("IS_FROM_IM", true);
                        startActivity(intent);
                    }
                }

                break;
        }

    }

    /**
     * 跳转到文件详情
     */
    private void openFileDetail(
            CollectionResponse collection) {
        // As in getPeerId, the peer is the sender when the current user is the recipient, and the
        // recipient otherwise.
        String selfUserId = UserProfileManager.getInstance().getUserId();
        String peerId = collection.recipient;
        if (TextUtils.equals(selfUserId, peerId)) {
            peerId = collection.sender;
        }
        ReceivedMessageFileBean fileBean = collection.msgFileBean;
        // The file size is handed over as text through toString on the boxed size. The item's type
        // string and both user ids go to the detail screen with the file ids.
        NetFileDetailActivity.start(this,
                fileBean.getuId(),
                fileBean.getId(),
                fileBean.getSize().toString(),
                fileBean.getName(),
                collection.type,
                selfUserId,
                peerId);

    }

    /**
     * 根据收藏项id删除收藏
     * @param collectionId 收藏项id
     */
    private void deleteCollection(String collectionId) {
        RequestParams params = new RequestParams();
        // The server identifies the item only by its id, and the helper adds the tenant parameter.
        params.put("id", collectionId);
        RequestHelper.postWithTenantParam(ImUrls.getCollectionDeleteUrl(), params, new JsonResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    ToastUtils.showToastOnUiThread(CollectionDetailActivity.this,
                            response.getString("msg"));
                    // The server's msg is always shown as a toast. Only code "0" counts as
                    // deleted.
                    if (TextUtils.equals("0", response.getString("code"))) {
                        // 发送广播,通知收藏列表页面刷新
                        UIEvent uiEvent = new UIEvent();
                        uiEvent.setType(UIEventType.EditCollectRemark);
                        UIEventManager.getInstance().broadcast(uiEvent);
                        // A UI event is broadcast first so list screens listening for
                        // EditCollectRemark can reload. Then this page closes, since its item no
                        // longer exists.
                        CollectionDetailActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // Any transport failure hides the loading view and shows a fixed failure message.
                // The page stays open.
                ToastUtils.showToastOnUiThread(CollectionDetailActivity.this,
                        getString(R.string.collect_dele_fail));
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    @Override
    protected void onStop() {
        // Playback stops every time the screen is hidden; the player itself is released only when
        // the screen is destroyed, so it keeps its proximity listener when the screen comes back.
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is released here rather than in onStop, matching the existing note there.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 编辑备注 删除
     */
    private void showEditMenu() {
        // Short menu used for voice items: edit remark, delete and a cancel row with no listener.
        // The list always has four entries here, so the size check passes.
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        menuItems.add(new MenuItem2(getString(R.string.edit_remark),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 编辑备注
                        editRemark();
                    }
                }));
        menuItems.add(new MenuItem2(getString(R.string.delete),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 删除收藏
                        showDeleteDialog();
                    }
                }));
        // A null listener gives a row that only closes the menu, assuming ContextMenuDialog does
        // that.
        menuItems.add(new MenuItem2(getString(R.string.cancel_button), null));
        if (menuItems.size() > 0) {
            ContextMenuDialog menu = new ContextMenuDialog(getActivity());
            for (MenuItem2 menuItem : menuItems) {
                menu.addItem(menuItem);
            }
            menu.layoutRows();

            menu.show();
        }
    }

    /**
     * 转发 编辑备注 删除
     */
    private void showFullMenu() {
        // Full menu for every type but voice. It is the same as showEditMenu with forward to
        // friend added first.
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        menuItems.add(new MenuItem2(getString(R.string.send_to_friend),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 转发给朋友
                        forwardToFriend();
                    }
                }));
        menuItems.add(new MenuItem2(getString(R.string.edit_remark),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 编辑备注
                        editRemark();
                    }
                }));
        menuItems.add(new MenuItem2(getString(R.string.delete),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 删除收藏
                        showDeleteDialog();
                    }
                }));
        menuItems.add(new MenuItem2(getString(R.string.cancel_button), null));
        if (menuItems.size() > 0) {
            ContextMenuDialog menu = new ContextMenuDialog(getActivity());
            for (MenuItem2 menuItem : menuItems) {
                menu.addItem(menuItem);
            }
            menu.layoutRows();

            menu.show();
        }
    }

}
