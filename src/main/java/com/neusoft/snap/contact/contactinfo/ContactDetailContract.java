/*
 * Declares what a contact-detail screen offers its presenter: rendering a contact, error toasts,
 * navigation, the delete-friend dialogs, and switching the add-friend, chat and star buttons.
 */
package com.neusoft.snap.contact.contactinfo;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.ContactsInfoVO;

public interface ContactDetailContract {
    interface ContactDetailView extends BaseView{
        /**
         * 显示联系人信息
         * @param contactInfo
         */
        void renderContact(ContactsInfoVO contactInfo);
        void showError(@NonNull String errorMsg);
        void goBack();
        void showDeleteFriendDialog(boolean starFriend);
        Activity getHostActivity();
        /**
         * The activity treats this flag as whether the viewer can view the profile; true hides the
         * chat button.
         */
        void updateButtonVisibility(boolean hide);
        void showDeleteConfirm();
        void onDeleteFriendSuccess();
        void onNotFriend();

    }

}
