package com.neusoft.snap.partylecture.partylecturedetail;

import com.neusoft.snap.meetinggroup.meetingdetail.MeetingDetailFileInfo;

/**
 * 党课详情中的文件
 */
public class PartyLectureDetailFileInfo extends MeetingDetailFileInfo {
}
