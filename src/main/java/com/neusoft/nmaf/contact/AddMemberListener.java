/*
 * Receives the reply to an add-members request started by AddMemberCallback. Both outcomes clear
 * the picker's static saveInProgress flag, hide the loading indicator that the callback showed,
 * and reset the selection tag set by ContactHelper.selectMembersToAddToGroup. Only success closes
 * the picker activities. Failure keeps them open and shows the server message as a toast, so the
 * user stays on the selection.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.ToastUtils;

import java.util.List;

class AddMemberListener implements ImCallback {

    final Activity activity;
    final List activities;
    final AddMemberCallback owner;

    AddMemberListener(AddMemberCallback owner, Activity activity, List activities) {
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
        // finishSelection belongs to the owning callback, which is the only reason the listener
        // keeps a reference to it.
        owner.finishSelection(activities);
        // The tag is cleared after the picker screens are asked to close, on success and on
        // failure alike.
        SelectMembersHelper.setSelectionTag(null);
    }

    @Override
    public void onFailure(int code, String msg) {
        SelectMembersActivity.saveInProgress = false;
        if (activity instanceof NmafFragmentActivity) {
            ((NmafFragmentActivity) activity).hideLoading();
        }
        if (activity instanceof SnapBaseActivity) {
            ((SnapBaseActivity) activity).hideLoading();
        }
        SelectMembersHelper.setSelectionTag(null);
        // The activities list is not touched on this path, so the picker stays open with the
        // current selection.
        ToastUtils.showToastOnUiThread(activity, msg);
    }
}
