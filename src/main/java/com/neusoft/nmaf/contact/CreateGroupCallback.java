/*
 * Handles the picker's result when a discussion group is created. It shows a loading indicator on
 * the top picker activity. It then builds the member list from the preset user ids, as contacts
 * holding only an id, followed by the picked contacts. Next it asks the group manager to create a
 * group of the given type. CreateGroupListener handles the reply.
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

final class CreateGroupCallback extends ContactSelectCallback {

    final String type;

    CreateGroupCallback(ArrayList selectedIds, String type) {
        this.selectedIds = selectedIds;
        this.type = type;
    }

    final ArrayList selectedIds;

    @Override
    public void onSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {
        // There is no null check here: a null activity skips both loading calls and is passed to
        // the listener as it is.
        final Activity activity = getTopActivity(activities);
        if (activity instanceof NmafFragmentActivity) {
            ((NmafFragmentActivity) activity).showLoading();
        }
        if (activity instanceof SnapBaseActivity) {
            ((SnapBaseActivity) activity).showLoading();
        }

        List<ContactsInfoVO> members = new ArrayList<>();

        if (selectedIds != null) {
            // selectedIds is a raw list, so this cast assumes it holds only strings.
            for (String userId : (ArrayList<String>) selectedIds) {
                ContactsInfoVO vo = new ContactsInfoVO();
                vo.setUserId(userId);
                members.add(vo);
            }
        }

        for (SelectBaseVO vo : selected) {
            // Precondition: every picked entry must be a ContactsInfoVO, otherwise this cast
            // fails.
            members.add((ContactsInfoVO) vo);
        }

        TalkGroupManager.getInstance().createDiscussionGroup(members, type, new CreateGroupListener(this, activity, activities));
    }
}
