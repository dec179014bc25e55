/*
 * Read-only meeting record row: names, place, type, and team and discussion ids, with the time
 * exposed as a Date.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import java.util.Date;

/**
 * 会议记录项，time 为毫秒时间戳
 */
public class MeetingRecordInfo {
    private String meetingName;
    private String meetingSwitch;
    private String place;
    private String classifyType;
    private String userName;
    private String teamId;
    private String discussionId;

    public String getMeetingName() { return meetingName; }
    public String getMeetingSwitch() { return meetingSwitch; }
    public String getPlace() { return place; }
    public String getClassifyType() { return classifyType; }
    public String getUserName() { return userName; }
    public String getTeamId() { return teamId; }
    public String getDiscussionId() { return discussionId; }
    private long time;

    /**
     * Builds a fresh Date per call, so changing it does not touch this record; a time left at 0
     * gives the Unix epoch.
     */
    public Date getTime() { return new Date(time); }
}
