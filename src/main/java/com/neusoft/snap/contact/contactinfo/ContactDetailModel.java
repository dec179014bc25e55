/*
 * Declares the data operations the contact-detail screen needs: loading a profile, sending a
 * friend request and deleting a friend, each reporting asynchronously through a callback.
 */
package com.neusoft.snap.contact.contactinfo;

import com.neusoft.snap.vo.ContactsInfoVO;

/**
 * 联系人详情页面Model
 */
public interface ContactDetailModel {
    /***
     * 获取用户信息
     * @param contactId
     * @param contactInfoCallback
     */
    void loadContactInfo(String contactId,ContactInfoCallback contactInfoCallback);

    interface ContactInfoCallback{
        void onStart();
        void onSuccess(ContactsInfoVO contactsInfoVO);
        void onFailure(String message);
        void onFinish();
    }

    /***
     * 添加好友接口
     */
     void sendFriendRequest(String reasonText, String contactId, FriendRequestCallback friendRequestCallback);

    /***
     * 删除好友接口
     * @param contactId
     * @param friendRequestCallback
     */
    void deleteFriend(String contactId, FriendRequestCallback friendRequestCallback);
    /**
     * Shared by friend-request sending and friend deletion; code and msg may both arrive as null.
     */
    interface  FriendRequestCallback{
        void onStart();
        void onFailure(String message);
        void onSuccess(String code,String msg);
    }
}
