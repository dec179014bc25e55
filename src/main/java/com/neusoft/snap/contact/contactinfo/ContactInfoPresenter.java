/*
 * Drives the contact detail screen: it reads the target user ID and navigation flags from the
 * launching intent, loads that user's details through the model, and keeps the result in fields
 * that the other actions read. readIntentExtras has to run first, because it sets the userId used
 * by every load and the context used for starting screens, chat and dialling. Model callbacks that
 * touch the view first return if the view has been detached. Friend actions (add, delete, star)
 * and contact actions (chat, call, email, avatar preview, home page) mostly depend on a completed
 * load. Relation-change and IM-permission events for the same user trigger a reload.
 */
package com.neusoft.snap.contact.contactinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情界面P
 */

public class ContactInfoPresenter extends com.neusoft.androidlib.mvp.BasePresenter<ContactDetailContract.ContactDetailView> {

    /**
     * Created in the constructor and never replaced; it does the network work and reports back
     * through the callback objects built in this class.
     */
    private ContactDetailModel contactModel;

    ////////////跳转类型///////////////
    private boolean isFromPersonal = false;
    private boolean isFromContact = false; //从联系人跳到联系人详情 , 需要把联系人详情的信息再传递给个人动态信息//
    private boolean isRebackFromContact = false; //从个人动态信息再传回个人动态, 则直接finish();//

    /////////个人动态信息///////////
    private String userId; //用户ID
    private String userName; //用户姓名
    private String avatarUrl; //头像URL
    /**
     * Stays null until the first successful load, which is why most actions check it before use.
     */
    private ContactsInfoVO contactInfo; //联系人信息
    private Context context; //上下文

    /**
     * Filled from the "canSendMsg" intent extra, which defaults to true when absent; it is only
     * read through canSendMessage.
     */
    private boolean canSendMsg;

    /**
     * Derived from the loaded contact (vp equal to 1) and stays false until a load succeeds;
     * canViewProfile depends on it.
     */
    private boolean isVp; //是否是VP用户

    /**
     * Only the model is built here; view-dependent state waits for readIntentExtras.
     */
    public ContactInfoPresenter() {
        contactModel = new ContactDetailModelImpl();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The network check guards only this entry point; onRelationChanged and onImPermitChanged call
     * loadContactInfo directly.
     */
    public void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable()) {
            loadContactInfo();
        } else {
            getView().showError(StringResources.getString(R.string.network_error));
        }
    }

    public void loadContactInfo() {

        // Requests details for the userId set by readIntentExtras and copies the result into the
        // presenter's fields on success.
        contactModel.loadContactInfo(userId, new ContactDetailModel.ContactInfoCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }

                // Paired with hideLoading in onFinish, so the loading indicator is tied to the
                // request's start and finish callbacks rather than to success or failure.
                getView().showLoading(false);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
            }

            @Override
            public void onSuccess(ContactsInfoVO contactsInfoVO) {
                if (!isViewAttached()) {
                    return;
                }

                // Any exception while storing or rendering the result is caught and printed, so
                // fields assigned before the failing step keep their new values.
                try {
                    // Clears this user's cached avatar images before the fresh details are stored.
                    ContactHelper.clearAvatarCache(userId);
                    contactInfo = contactsInfoVO;
                    userName = contactInfo.getUserName();

                    // The original-size avatar URL is built from the loaded contact's ID and is
                    // only used for the full-screen preview.
                    avatarUrl = ImUrls.getOriginalAvatarUrl(contactInfo.getUserId());
                    // Only a vp value of exactly 1 counts; 0 or any other value gives false.
                    isVp = contactInfo.getVp() == 1;

                    getView().renderContact(contactInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content) {
                if (!isViewAttached()) {
                    return;
                }
                // A null or empty failure message shows nothing to the user.
                if (!TextUtils.isEmpty(content))
                    getView().showError(content);
            }
        });
    }

    public void onBackClicked() {
        getView().goBack();
    }

    /**
     * Does nothing unless the loaded relation is "2"; the current star flag is handed to the
     * dialog so it can reflect the present state.
     */
    public void updateStarFriend() {
        if (isFriend())
        {
            getView().showDeleteFriendDialog(contactInfo.getStarFriend());
        }
    }

    /**
     * Sends a friend request whose verification text is formatted with the current user's name,
     * then opens a chat on success.
     */
    public void addFriend() {

        // Without a network the view receives a null message and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showError(null);
            return;
        }

        final String verifyMessage = getView().getHostActivity().getString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());
        contactModel.sendFriendRequest(verifyMessage, userId, new ContactDetailModel.FriendRequestCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }

                getView().showLoading(false);
            }

            @Override
            public void onSuccess(String resultCode, String resultMessage) {
                if (!isViewAttached()) {
                    return;
                }

                // Loading is hidden in both the success and the failure callback, because onStart
                // showed it.
                getView().hideLoading(false);

                // Only a result code of "0" continues; any other code shows the message that came
                // back with it.
                if (resultCode.equals("0")) {
                    // Two checks run in order, first the current user's own IM permission and then
                    // the contact's imPermit; either one failing stops before the screen closes.
                    if (!UserProfileManager.getInstance().isImPermitted()) {
                        getView().showError(StringResources.getString(R.string.friend_have_no_im_permission_tip2));
                        return;
                    }

                    if (!MessageUtils.isAcceptable(contactInfo.getImPermit())) {
                        getView().showError(StringResources.getString(R.string.friend_have_no_im_permission_tip));
                        return;
                    }

                    // The detail screen is closed before the chat opens; the chat target uses the
                    // small avatar URL and the userName cached by the last load.
                    getView().goBack();

                    ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
                    target.setAvatarUrl(ImUrls.getSmallAvatarUrl(userId));
                    target.setUserId(userId);
                    target.setName(userName);
                    ContactHelper.openUserChatWithDraft(context, target);

                } else {
                    getView().showError(resultMessage);
                }
            }

            @Override
            public void onFailure(String content) {
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
                // The failure text is a fixed string, so the content passed in is not shown here.
                getView().showError(context.getString(R.string.add_friend_failed));
            }
        });
    }

    /**
     * Does nothing until a load has set avatarUrl; it then opens the image pager on a one-element
     * array at position 0.
     */
    public void previewAvatar() {
        if (TextUtils.isEmpty(avatarUrl))
        {
            return;
        }

        List<String> urlList = new ArrayList<>();
        urlList.add(avatarUrl);

        // The pager receives the URLs as a String array under "image_urls", so the list is
        // converted before it goes into the intent.
        String[] urls = urlList.toArray(new String[urlList.size()]);

        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    public boolean isImSupported() {
        return UserProfileManager.getInstance().isFriendEnabled();
    }

    /**
     * Answers by asking ContactHelper.isCurrentUser about this screen's userId.
     */
    public boolean isInContacts() { // 是否在通讯录中
        return ContactHelper.isCurrentUser(userId);
    }

    /**
     * False before any load; TextUtils.equals also treats a null relation as not equal to "2".
     */
    public boolean isFriend() { //自己是否是好友
        if (contactInfo == null)
        {
            return false;
        }

        return TextUtils.equals(contactInfo.getRelation(), "2");
    }

    public boolean isImAvailable() { //是否支持即时通讯
        return UserProfileManager.getInstance().isImPermitted();
    }

    public boolean hasImPermit() { //是否具有ImPermit
        if (contactInfo == null) {
            return false;
        }

        return MessageUtils.isAcceptable(contactInfo.getImPermit());
    }

    public boolean canSendMessage() {
        return canSendMsg;
    }

    /**
     * Reads the loaded contact directly, so it can only be called after a successful load.
     */
    public boolean isCurrentPersonal() //当前动态是不是PERSONAL动态
    {
        return contactInfo.getType() == 0;
    }

    public boolean isPersonalType(PersonalInfoVO feed) { //个人动态信息是不是PERSONAL动态
        return feed.getType() == 0;
    }

    /**
     * True only when the given profile has vp 0 and the loaded contact is a VP user; for example
     * feed vp 0 with contact vp 1 gives true, while feed vp 1 gives false whatever the contact is.
     */
    public boolean canViewProfile(PersonalInfoVO feed) { //能否查看资料
        return feed.getVp() == 0 && isVp;
    }

    public void confirmDeleteFriend() {
        getView().showDeleteConfirm();
    }

    /**
     * Loading is shown here before the request because this callback's onStart is empty.
     */
    public void deleteFriend() {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showError(null);
            return;
        }

        getView().showLoading(false);
        contactModel.deleteFriend(userId, new ContactDetailModel.FriendRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String resultCode, String resultMessage) {
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
                getView().onDeleteFriendSuccess();
            }

            @Override
            public void onFailure(String content) {
                if (!isViewAttached()) {
                    return;
                }

                getView().hideLoading(false);
                getView().showError(content);
            }
        });
    }

    /**
     * 读取传进来的值
     */
    public void readIntentExtras(Intent intent) {
        // Must be called after the view is attached, since the context comes from
        // getView().getHostActivity(); the three navigation flags default to false.
        isFromPersonal = intent.getBooleanExtra("isFromPersonal", false);
        isFromContact = intent.getBooleanExtra("isFromContact", false);
        isRebackFromContact = intent.getBooleanExtra("isRebackFromContact", false);
        canSendMsg = intent.getBooleanExtra("canSendMsg", true);
        userId = intent.getStringExtra(("userId"));
        // Keeping the host activity as context lets later actions start activities without going
        // through the view.
        context = getView().getHostActivity();
    }

    /**
     * 点击发送按钮
     */
    public void onSendMessageClick() {
        // Nothing happens before a load; a friendSwitch of 1 opens the verification screen, and
        // any other value sends a default request through addFriend.
        if (contactInfo != null)
        {
            if (contactInfo.getFriendSwitch() == 1)
            {
                ContactHelper.openFriendVerify(context, userId);
            }
            else
            {
                addFriend();
            }
        }
    }

    /**
     * Uses the loaded contact's own ID and name rather than the intent's userId, then closes this
     * screen after the chat opens.
     */
    public void openChat() { //打开聊天窗口
        if (contactInfo != null) {
            ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
            target.setAvatarUrl(ImUrls.getSmallAvatarUrl(contactInfo.getUserId()));
            target.setName(contactInfo.getUserName());
            target.setUserId(contactInfo.getUserId());
            ContactHelper.openUserChatWithDraft(context, target);
            getView().goBack();
        }
    }

    /**
     * 打开个人个人动态信息
     */
    public void openHomePage() {
        // When this screen was opened from a personal page, or as a return from one, it just goes
        // back instead of starting another home page on top.
        if (isFromPersonal || isRebackFromContact)
        {
            getView().goBack();
        } else if (isFromContact) //当前界面是从联系人传入
        {
            // Both branches pass userId and userName, which stays null if no load has succeeded;
            // only this branch adds the isFromContact flag.
            Intent intent = new Intent(context, PersonalNewHomePageActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", userName);
            intent.putExtra("isFromContact", true);
            context.startActivity(intent);
        } else //个人动态信息
        {
            Intent intent = new Intent(context, PersonalNewHomePageActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", userName);
            context.startActivity(intent);
        }
    }

    /**
     * 打电话
     */
    public void callTelephone() {
        // Dials only when a non-blank telephone is present; mobile and email below follow the same
        // guard.
        if (contactInfo != null && CommonUtils.isNotBlank(contactInfo.getTelephone())) {
            ContactHelper.dialPhone(context, contactInfo.getTelephone());
        }
    }

    /**
     * 发送邮件
     */
    public void sendEmail() {
        if (contactInfo != null && CommonUtils.isNotBlank(contactInfo.getEmail())) {
            ContactHelper.sendEmail(context, contactInfo.getEmail());
        }
    }

    /**
     * 打电话
     */
    public void callMobile() {
        if (contactInfo != null && CommonUtils.isNotBlank(contactInfo.getMobilephone())) {
            ContactHelper.dialPhone(context, contactInfo.getMobilephone());
        }
    }

    /**
     * A relation event names two users; if either is this contact, the view is told the friendship
     * is gone and the details are reloaded to pick up the new relation.
     */
    public void onRelationChanged(String userId1, String userId2) {
        if (userId.equals(userId1) || userId.equals(userId2)) {
            getView().onNotFriend();
            loadContactInfo();
        }
    }

    /**
     * Only events for this contact matter; the current user's profile is checked against the isVp
     * value from the last load.
     */
    public void onImPermitChanged(String userId) {
        if (this.userId.equals(userId)) {
            // The view updates its buttons whatever the result, but a reload happens only when
            // viewing is allowed.
            boolean canView = canViewProfile(UserProfileManager.getInstance().getCurrentUser());
            getView().updateButtonVisibility(canView);
            if (canView) {
                loadContactInfo();
            }
        }
    }
}
