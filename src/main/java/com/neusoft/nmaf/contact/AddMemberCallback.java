/*
 * Handles the member picker's result when people are added to an existing group. It shows a
 * loading indicator on the topmost picker activity and treats every picked entry as a contact. It
 * then asks the group manager to add them to groupId. The reply goes to an AddMemberListener,
 * which hides the indicator again and closes the picker on success.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.List;

final class AddMemberCallback extends ContactSelectCallback {

    final String groupId;

    AddMemberCallback(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onSelected(List<SelectBaseVO> s, final List<Activity> activities) {

        final Activity topActivity = getTopActivity(activities);

        // With no activity left there is nothing to show progress on or close later, so the add
        // request is not sent at all.
        if (topActivity == null) return;
        if (topActivity instanceof NmafFragmentActivity) {
            ((NmafFragmentActivity) topActivity).showLoading();
        }
        if (topActivity instanceof SnapBaseActivity) {
            ((SnapBaseActivity) topActivity).showLoading();
        }

        List<ContactsInfoVO> selected = new ArrayList<>();

        for (SelectBaseVO vo : s) {
            // Precondition: the picker must deliver ContactsInfoVO entries here, because any other
            // SelectBaseVO subtype fails this cast with ClassCastException.
            selected.add((ContactsInfoVO) vo);
        }

        TalkGroupManager.getInstance().addGroupMembers(groupId, selected, new AddMemberListener(this, topActivity, activities));
    }
}
