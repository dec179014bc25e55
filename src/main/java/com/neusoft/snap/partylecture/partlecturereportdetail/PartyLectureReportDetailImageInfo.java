package com.neusoft.snap.partylecture.partlecturereportdetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailImgeInfo;

/**
 * 党课汇报中的图片
 */
public class PartyLectureReportDetailImageInfo extends MeetingDetailImgeInfo {
}
