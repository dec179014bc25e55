/*
 * Read-only holder of one record list entry. Every field, timestamps included, is text with only a
 * getter, so nothing here parses the millisecond values.
 */
package com.neusoft.snap.partylecture.partylecturelist;

/**
 * 党课记录项，time/createTime 为毫秒时间戳文本
 */
public class PartyLectureRecordInfo {
    private String time;
    private String createTime;
    private String meetingSwitch;
    private String theme;
    private String userName;
    private String discussionId;

    public String getTime() { return time; }
    public String getCreateTime() { return createTime; }
    public String getMeetingSwitch() { return meetingSwitch; }
    public String getTheme() { return theme; }
    public String getUserName() { return userName; }
    public String getDiscussionId() { return discussionId; }
}
