package com.neusoft.snap.activities.im;

import android.app.Activity;

import com.neusoft.snap.vo.SelectBaseVO;

import java.util.List;

/** Receives what the member picker selected, with the stack of picker screens to close. */
public abstract class ContactSelectCallback {

    public abstract void onSelected(List<SelectBaseVO> selected, List<Activity> activities);

    /** Closes the picker screens, top first. */
    public void finishSelection(List<Activity> activities) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    public Activity getTopActivity(List<Activity> activities) {
        return SelectMembersHelper.topActivity(activities);
    }
}
