/*
 * Read-only view of a meeting: name, user, time, creation time, place, switch, group type,
 * discussion id and team id. With no setters and no constructor arguments, only reflection such as
 * a JSON deserializer can fill the fields, which are otherwise null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class MeetingVO implements Serializable {
    private String meetingName;
    private String userName;
    private String time;
    private String createTime;
    private String place;
    private String meetingSwitch;
    private String groupType;
    private String discussionId;
    private String teamId;

    public String getMeetingName() { return meetingName; }
    public String getUserName() { return userName; }
    public String getTime() { return time; }
    public String getCreateTime() { return createTime; }
    public String getPlace() { return place; }
    public String getMeetingSwitch() { return meetingSwitch; }
    public String getGroupType() { return groupType; }
    public String getDiscussionId() { return discussionId; }
    public String getTeamId() { return teamId; }
}
