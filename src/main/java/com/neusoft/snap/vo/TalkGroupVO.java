/*
 * Group entry for the selection screens. Its own group fields (id, name, type, member count,
 * membership flag, matched member names) feed the inherited target getters. Because of this, the
 * base class's equals and hashCode follow the group id whenever it is set.
 */
package com.neusoft.snap.vo;

import java.util.List;

public class TalkGroupVO extends SelectBaseVO {
    private String id;
    private String name;
    private String type;
    private String avatar;
    private String creatorId;
    private String notifyStatus;
    private int count;
    private boolean groupBelongFlag;
    private List<String> searchMatchMems;

    @Override
    public String getTargetId() { return id != null ? id : super.getTargetId(); }

    @Override
    public String getTargetName() { return name != null ? name : super.getTargetName(); }

    /** The chat type of the group: "3" is a team group, the meeting/activity/course types keep their names. */
    @Override
    public String getTargetType() {
        // An explicitly set target type always wins. Otherwise "3" maps to "teamGroup", the three
        // named types pass through unchanged, and anything else, null included, gives "group":
        // type "1" yields "group".
        if (super.getTargetType() != null) return super.getTargetType();
        if ("3".equals(type)) return "teamGroup";
        if ("groupMeeting".equals(type) || "groupActivity".equals(type) || "groupCourse".equals(type)) return type;
        return "group";
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getNotifyStatus() { return notifyStatus; }
    public void setNotifyStatus(String notifyStatus) { this.notifyStatus = notifyStatus; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public boolean isGroupBelongFlag() { return groupBelongFlag; }
    public void setGroupBelongFlag(boolean groupBelongFlag) { this.groupBelongFlag = groupBelongFlag; }
    public List<String> getSearchMatchMems() { return searchMatchMems; }
    public void setSearchMatchMems(List<String> searchMatchMems) { this.searchMatchMems = searchMatchMems; }
}
