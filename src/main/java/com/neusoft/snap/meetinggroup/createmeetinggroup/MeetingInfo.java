/*
 * Holds just two read-only Strings, groupId and creatorId.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

/**
 * 创建/重建会议的返回数据
 */
public class MeetingInfo {
    private String groupId;
    private String creatorId;

    public String getGroupId() { return groupId; }
    public String getCreatorId() { return creatorId; }
}
