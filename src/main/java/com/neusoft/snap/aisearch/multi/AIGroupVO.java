/*
 * One group hit from smart search: id, name, type, creator and belongFlag. With no setters or
 * constructor arguments, values can only arrive through reflection-based parsing or
 * deserialization.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;

/**
 * 智能搜索匹配到的群组
 */
public class AIGroupVO implements Serializable {
    private String groupId;
    private String groupName;
    private String groupType;
    private String creatorId;
    private boolean belongFlag;

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getGroupType() { return groupType; }
    public String getCreatorId() { return creatorId; }
    public boolean isBelongFlag() { return belongFlag; }
}
