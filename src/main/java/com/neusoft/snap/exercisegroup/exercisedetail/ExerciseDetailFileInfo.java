package com.neusoft.snap.exercisegroup.exercisedetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileInfo;

/**
 * 活动详情中的文件
 */
public class ExerciseDetailFileInfo extends MeetingDetailFileInfo {
}
