package com.neusoft.snap.partylecture.partlecturereportdetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileInfo;

/**
 * 党课汇报中的文件
 */
public class PartyLectureReportDetailFileInfo extends MeetingDetailFileInfo {
}
