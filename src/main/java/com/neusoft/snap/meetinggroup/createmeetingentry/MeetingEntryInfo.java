/*
 * A meeting type offered when creating a meeting: name, type and id, all read-only Strings.
 */
package com.neusoft.snap.meetinggroup.createmeetingentry;

/**
 * 创建会议入口（会议类型）
 */
public class MeetingEntryInfo {
    private String name;
    private String type;
    private String id;

    public String getName() { return name; }
    public String getType() { return type; }
    public String getId() { return id; }
}
