package com.neusoft.snap.partylecture.partylecturedetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailImgeInfo;

/**
 * 党课详情中的图片
 */
public class PartyLectureDetailImgeInfo extends MeetingDetailImgeInfo {
}
