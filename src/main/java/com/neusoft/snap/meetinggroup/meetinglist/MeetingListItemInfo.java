/*
 * Read-only row of the meeting group list; sum is a String, so callers parse it before any
 * arithmetic.
 */
package com.neusoft.snap.meetinggroup.meetinglist;

/**
 * 会议群列表项
 */
public class MeetingListItemInfo {
    private String groupId;
    private String name;
    private String sum;
    private String creatorId;
    private String avatar;

    public String getGroupId() { return groupId; }
    public String getName() { return name; }
    public String getSum() { return sum; }
    public String getCreatorId() { return creatorId; }
    public String getAvatar() { return avatar; }
}
