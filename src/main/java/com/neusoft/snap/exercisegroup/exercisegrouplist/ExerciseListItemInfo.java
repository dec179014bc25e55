/*
 * Read-only row of the activity group list: a groupId beside a separate id, the group's name,
 * avatar and creator, and chatTime as a long.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

/**
 * 活动群列表项
 */
public class ExerciseListItemInfo {
    private String groupId;
    private String name;
    private long chatTime;
    private String creatorId;
    private String avatar;
    private String id;

    public String getGroupId() { return groupId; }
    public String getName() { return name; }
    public long getChatTime() { return chatTime; }
    public String getCreatorId() { return creatorId; }
    public String getAvatar() { return avatar; }
    public String getId() { return id; }
}
