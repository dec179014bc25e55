/*
 * Callbacks a meeting detail screen offers: closing and error display, the host Activity, separate
 * adapters for files and images, the meeting data to show, and a signal that loading has ended.
 */
package com.neusoft.snap.meetinggroup;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailAdapter;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailBodyInfo;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileAdapter;

/**
 * 会议详情页面
 */
public interface MeetingDetailView extends BaseView {
    void closePage();

    void showError(String error);

    Activity getHostActivity();

    void showFileAdapter(MeetingDetailFileAdapter adapter);

    void showImageAdapter(MeetingDetailAdapter adapter);

    void onLoadFinished();

    void showMeetingDetail(MeetingDetailBodyInfo info);
}
