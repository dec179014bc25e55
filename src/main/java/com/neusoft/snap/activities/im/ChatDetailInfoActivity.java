/*
 * Shows the detail screen of a one-to-one chat: a grid holding the current user and the chat
 * partner, a pinned-chat toggle, and a row that asks for confirmation before sending a clear
 * request. onCreate inflates the layout and lets the inner panel find its views and wire its
 * listeners. It then builds the two members and passes them to the panel, which turns them into
 * grid items on a worker thread and hands them back to the UI thread. The partner's id, name and
 * friend flag come from the extras of the launching Intent.
 */
package com.neusoft.snap.activities.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapIconTextGridView.GridItem;
import com.neusoft.libuicustom.SnapIconTextGridView.GridItem.ItemClickListener;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名称:ChatDetailInfoActivity
 * 类描述：聊天详情界面
 */
public class ChatDetailInfoActivity extends NmafFragmentActivity {
    /**
     * The panel is created with the activity, but its view fields stay null until initViews runs
     * in onCreate after setContentView.
     */
    private final ChatDetailPanel holder = new ChatDetailPanel();
    /**
     * Cached lazily from the Intent extra by getTargetUserId, and null until the first read.
     */
    private String targetUserId = null;
    private String targetUserName = null;
    private boolean isFriend = false;

    /**
     * Reads the extra once and caches it; if the extra is absent the field stays null, so the
     * Intent is read again on every call.
     */
    public String getTargetUserId() {
        if (this.targetUserId == null) {
            this.targetUserId = this.getIntent().getStringExtra("targetUserId");
        }
        return this.targetUserId;
    }

    /**
     * Same lazy caching as getTargetUserId, for the "targetUserName" extra.
     */
    public String getTargetUserName() {
        if (this.targetUserName == null) {
            this.targetUserName = this.getIntent().getStringExtra("targetUserName");
        }
        return this.targetUserName;
    }

    /**
     * Unlike the two getters above, this rereads the "isFriend" extra on every call and defaults
     * to false when it is absent; the field only mirrors the last result.
     */
    public boolean isFriend() {
        this.isFriend =  this.getIntent().getBooleanExtra("isFriend", false);
        return this.isFriend;
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new ChatDetailHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initViews, or its findViewById calls would find
        // nothing.
        this.setContentView(R.layout.activity_chat_detail_info);
        holder.initViews();

        // 显示聊天成员列表
        List<ChatMember> members = new ArrayList<ChatMember>();

        // 添加自己
        ChatMember meMember = new ChatMember();
        // The current user is always added first, and the avatar is the first entry of the
        // profile's avatar list.
        meMember.setAvatar(UserProfileManager.getInstance().getCurrentUser().getAvatars().get(0));
        meMember.setUserName(UserProfileManager.getInstance().getCurrentUser().getUserName());
        meMember.setUserId(UserProfileManager.getInstance().getCurrentUser().getUserId());
        members.add(meMember);

        // 添加聊天对方
        ChatMember memr = new ChatMember();
        // The partner's avatar is built as a URL from their id rather than taken from the Intent.
        memr.setAvatar(ImUrls.getLargeAvatarUrl(getTargetUserId()));
        memr.setUserName(getTargetUserName());
        memr.setUserId(getTargetUserId());
        members.add(memr);

        // Returns at once; the grid is filled later on the UI thread, after a worker thread builds
        // the items.
        holder.showMembers(members);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the confirm dialog if it is showing, before the window goes away.
        holder.dismissClearChatLogDialog();
        super.onDestroy();
    }
    /**
     * 聊天内容区域的控件和事件
     */
    private class ChatDetailPanel {
        SnapTitleBar titleBar;
        SnapFormRow clearChatLogRow;
        SnapIconTextGridView membersGrid;
        LinearLayout chatTopLayout;     /**聊天置顶*/
        CheckBox  chatTopCheckBox;      /**聊天置顶*/
        /**
         * Local mirror of the pinned state: loaded from the database in initViews, and flipped
         * only after the server confirms a change.
         */
        private boolean chatTop;        /**聊天置顶*/

        /**
         * Built on first use by getClearChatLogDialog and reused after that.
         */
        protected ConfirmDialog clearChatLogDialog = null;
        private List<ChatMember> members = new ArrayList<ChatMember>();

        public void initViews() {
            this.titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            this.clearChatLogRow = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
            this.membersGrid = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);

            this.titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            /**聊天置顶设置***********************************************************************************************/
            chatTopLayout = (LinearLayout) findViewById(R.id.chat_detail_chat_top_layout);
            chatTopCheckBox = (CheckBox) findViewById(R.id.chat_detail_chat_top);

            // A stored flag of 1 means pinned, and any other value is treated as unpinned. For
            // example, getTopFlag returning 0 leaves the box unchecked.
            int topFlag = SnapDBManager.getInstance(SnapApplication.getInstance()).getTopFlag(ChatDetailInfoActivity.this.getTargetUserId(),"user");
            this.chatTop = topFlag == 1;
            chatTopCheckBox.setChecked(this.chatTop);
            chatTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite of the current state. chatTop itself is not changed
                    // here, so the checkbox keeps its old value while the request is pending.
                    MessageUtils.updateChatTop("user", ChatDetailInfoActivity.this.getTargetUserId(), !chatTop, new MessageUtils.RequestCallback() {
                        @Override
                        public void onStart() {
                            ChatDetailInfoActivity.this.showLoading();
                        }

                        @Override
                        public void onSuccess(String responseBody) {
                            ChatDetailInfoActivity.this.hideLoading();
                            // Only a success flips the local state and the checkbox; a failure
                            // leaves both as they were and just shows the message.
                            chatTop = !chatTop;
                            chatTopCheckBox.setChecked(chatTop);
                            ToastUtils.showToastOnUiThread(ChatDetailInfoActivity.this.getActivity(), responseBody);
                        }

                        @Override
                        public void onFailure(String s) {
                            ChatDetailInfoActivity.this.hideLoading();
                            ToastUtils.showToastOnUiThread(ChatDetailInfoActivity.this.getActivity(), s);
                        }
                    });
                }
            });
            /**聊天置顶设置***********************************************************************************************/

            this.clearChatLogRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click creates the dialog, and later clicks show the same instance.
                    ChatDetailPanel.this.getClearChatLogDialog().show();
                }
            });

            // Avatars fall back to the default person icon for an empty URI or a failed load. They
            // are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
            // pixel instead of four for ARGB_8888.
            DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().showImageOnLoading(0)
                    .showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

            this.membersGrid.setImageLoader(new SnapIconTextGridView.ImageLoader() {
                @Override
                public void loadImage(String uri, ImageView imageView) {
                    // Every avatar load reuses the single options object built above.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, imgOptions);
                }

                @Override
                public void loadImage(ImageView imageView) {
                    // This overload cancels any pending load for the view, so a recycled cell does
                    // not later receive an earlier image.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
                }
            });
        }

        /**
         * Lazily builds the confirm dialog. Its OK button shows the loading indicator and sends a
         * request through ImMessageSender for the partner's id with type "user". It hides the
         * indicator on both outcomes, then shows either the success string or the server's status
         * message.
         */
        public ConfirmDialog getClearChatLogDialog() {
            if (this.clearChatLogDialog == null) {
                this.clearChatLogDialog = new ConfirmDialog(ChatDetailInfoActivity.this.getActivity());
                this.clearChatLogDialog.setMessage(R.string.confirm_clear_chatlog);
                this.clearChatLogDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatDetailInfoActivity.this.showLoading();
                        ImMessageSender.getInstance().sendWithCallback(getTargetUserId(), "user", new ImCallback() {
                            @Override
                            public void onSuccess(Object roomId) {
                                ChatDetailInfoActivity.this.hideLoading();
                                ToastUtils.showToastRes(ChatDetailInfoActivity.this.getActivity(), R.string.clear_chat_log_success);
                            }

                            @Override
                            public void onFailure(int errorCode, String statusMsg) {
                                ChatDetailInfoActivity.this.hideLoading();
                                ToastUtils.showToastOnUiThread(ChatDetailInfoActivity.this.getActivity(), statusMsg);
                            }
                        });
                    }
                });
            }
            return this.clearChatLogDialog;
        }

        /**
         * Does nothing when the dialog was never built or is already hidden.
         */
        public void dismissClearChatLogDialog() {
            if (this.clearChatLogDialog != null && this.clearChatLogDialog.isShowing()) {
                this.clearChatLogDialog.dismiss();
            }
        }

        /**
         * Builds grid items off the UI thread: at most 32 members, each keeping its ChatMember as
         * the extra so a click can find the user, then an optional add item. The add item is
         * appended unless the profile allows chat with friends only and the partner is not a
         * friend. For example, two members with stranger chat allowed give three items, while
         * friend-only mode with isFriend false gives two.
         */
        public void showMembers(final List<ChatMember> members) {
            this.members = members;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<GridItem> items = new ArrayList<GridItem>();
                    // The cap of 32 bounds the grid; members past that index are not shown.
                    for(int i=0; i<members.size() && i<32; i++) {
                        ChatMember member = members.get(i);
                        GridItem item = new GridItem();
                        items.add(item);

                        item.setExtra(member);
                        item.setIcon(member.getAvatar());
                        item.setTitle(member.getUserName());
                        item.setClickListener(gridClickListener);
                    }

                    if (UserProfileManager.getInstance().isFriendChatOnly()) {
                        //只能跟好友聊
                        if (isFriend()){
                            GridItem addItem = new GridItem();
                            addItem.setTitle("");
                            addItem.setIcon(R.drawable.icon_add);
                            addItem.setRadius(0);
                            addItem.setClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(View view, GridItem item) {
                                    ArrayList<String> existMemberIds = new ArrayList<String>();
                                    existMemberIds.add(getTargetUserId());
                                    // Opens group creation with the partner's id passed as both
                                    // list arguments.
                                    ContactHelper.openCreateGroup(ChatDetailInfoActivity.this.getActivity(), existMemberIds, existMemberIds);
                                }
                            });
                            items.add(addItem);
                        }
                    }else { //可以和陌生人聊天
                        GridItem addItem = new GridItem();
                        addItem.setTitle("");
                        addItem.setIcon(R.drawable.icon_add);
                        addItem.setRadius(0);
                        addItem.setClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, GridItem item) {
                                ArrayList<String> existMemberIds = new ArrayList<String>();
                                existMemberIds.add(getTargetUserId());
                                ContactHelper.openCreateGroup(ChatDetailInfoActivity.this.getActivity(), existMemberIds, existMemberIds);
                            }
                        });
                        items.add(addItem);
                    }

                    final List<GridItem> finalItems = items;
                    // Grid changes happen on the UI thread, and the grid is cleared first so a
                    // repeated call replaces the items rather than appending to them.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            membersGrid.clearItems();
                            membersGrid.addItems(finalItems);
                            membersGrid.refreshData();
                        }
                    });
                }
            }).start();
        }

        /**
         * Shared by every member item: it opens the contact detail screen for the user id stored
         * in the item's extra, marked as not opened from the contact list.
         */
        SnapIconTextGridView.GridItem.ItemClickListener gridClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
            @Override
            public void onItemClick(View view, GridItem item) {
                ChatMember member = (ChatMember) item.getExtra();

                ContactHelper.ContactDetailParams params = new ContactHelper.ContactDetailParams();
                params.setFromContact(false);
                params.setUserId(member.getUserId());
                ContactHelper.openContactDetail(ChatDetailInfoActivity.this.getActivity(), params);
            }
        };
    }

    /**
     * Holds the activity weakly so that a queued message does not keep a finished activity in
     * memory; messages that arrive after the activity is collected are dropped.
     */
    static class ChatDetailHandler extends Handler {
        WeakReference<ChatDetailInfoActivity> activityRef;

        ChatDetailHandler(ChatDetailInfoActivity activity) {
            activityRef = new WeakReference<ChatDetailInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatDetailInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
        }

    }

    /**
     * 类名称:ChatMember
     * 类描述：聊天成员
     */
    class ChatMember {
        String userId;
        String userName;
        String avatar;

        public String getUserId() {
            return userId;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public String getUserName() {
            return userName;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public String getAvatar() {
            return avatar;
        }
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
