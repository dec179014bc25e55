/*
 * Receives the reply to a create-discussion-group request. Both outcomes clear saveInProgress and
 * hide loading on the activity captured by CreateGroupCallback. On success it reads groupId,
 * groupName and creatorId from the Map reply and records the group as the current chat of type
 * group. It then starts the chat screen and only after that closes the picker activities. On
 * failure the picker stays open and msg is shown as a toast.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.ToastUtils;

import java.util.List;
import java.util.Map;

class CreateGroupListener implements ImCallback {

    final Activity activity;
    final List activities;
    final CreateGroupCallback owner;

    CreateGroupListener(CreateGroupCallback owner, Activity activity, List activities) {
        this.owner = owner;
        this.activity = activity;
        this.activities = activities;
    }

    @Override
    public void onSuccess(Object data) {
        SelectMembersActivity.saveInProgress = false;
        if (activity instanceof NmafFragmentActivity) {
            ((NmafFragmentActivity) activity).hideLoading();
        }
        if (activity instanceof SnapBaseActivity) {
            ((SnapBaseActivity) activity).hideLoading();
        }
        //创建成功跳转到群组列聊天界面
        Map result = (Map) data;
        // Concatenation with an empty string turns a missing value into the text "null" rather
        // than a null extra.
        String groupId = "" + result.get("groupId");

        Intent intent = new Intent();
        intent.setClass(activity, TalkGroupChatActivity.class);
        intent.putExtra("discussionGroupId", groupId);
        intent.putExtra("name", "" + result.get("groupName"));
        intent.putExtra("creatorId", "" + result.get("creatorId"));
        ImHelper.currentChatId = groupId;
        // The chat id and type are recorded before the chat screen starts, so they already name
        // the new group when it opens.
        ImHelper.currentChatType = "group";
        activity.startActivity(intent);

        // The picker screens are closed only after the chat screen has been started from the
        // captured activity.
        owner.finishSelection(activities);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        SelectMembersActivity.saveInProgress = false;
        if (activity instanceof NmafFragmentActivity) {
            ((NmafFragmentActivity) activity).hideLoading();
        }
        if (activity instanceof SnapBaseActivity) {
            ((SnapBaseActivity) activity).hideLoading();
        }
        // The activities list is left untouched on failure, so the user can change the selection
        // and try again.
        ToastUtils.showToastOnUiThread(activity, msg);
    }
}
