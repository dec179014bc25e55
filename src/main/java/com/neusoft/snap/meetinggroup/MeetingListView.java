/*
 * Callbacks a meeting group list screen offers: closing, opening the count detail, errors, the
 * host Activity, showing a ready adapter, ending refresh, and the meeting count text.
 */
package com.neusoft.snap.meetinggroup;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.meetinglist.MeetingListAdapter;

/**
 * 会议群列表页面
 */
public interface MeetingListView extends BaseView {
    void closePage();

    void openCountDetail();

    void showError(String error);

    Activity getHostActivity();

    void showMeetingList(MeetingListAdapter adapter);

    void refreshComplete();

    void showMeetingCount(String text);
}
