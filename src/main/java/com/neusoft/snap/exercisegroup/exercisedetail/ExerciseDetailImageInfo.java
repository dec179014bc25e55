package com.neusoft.snap.exercisegroup.exercisedetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailImgeInfo;

/**
 * 活动详情中的图片
 */
public class ExerciseDetailImageInfo extends MeetingDetailImgeInfo {
}
