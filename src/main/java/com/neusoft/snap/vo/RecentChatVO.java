/*
 * Carries one recent-conversation entry: the last message with its type and time, the unread
 * count, draft, top and avatar fields. Identity is the pair targetId and msgType alone. So in a
 * HashSet, or as HashMap keys, two instances for the same pair match whatever their other fields
 * hold. The 13-argument constructor fills the core fields; the remaining ones are set afterwards
 * through setters.
 */
package com.neusoft.snap.vo;

import android.text.TextUtils;

import java.io.Serializable;

/** A row of the recent chats; one per target and chat type. */
public class RecentChatVO implements Serializable {
    /**
     * With msgType, the only field that equals and hashCode look at.
     */
    private String targetId;
    private String targetName;
    private String message;
    private String subType;
    private String langJson;
    private long time;
    private String msgType;
    /**
     * Plain int count, starting at 0 for the no-argument constructor.
     */
    private int newMsgCount;
    private String discussionGroupId;
    private String dept;
    private String creatorId;
    private int localSendState;
    private String avatar;
    private String msgShow;
    private String avatarUploadTime;
    private long topTime;
    private int topFlag;
    private String draft;
    private long draftTime;
    private String msgUrlType;
    private String recentAtMeInfos;
    private String pos;

    /**
     * Leaves every field null or 0, for filling through setters or deserialization.
     */
    public RecentChatVO() {
    }

    /**
     * Sets only these thirteen fields. msgShow, avatarUploadTime, topTime, topFlag, draft,
     * draftTime, msgUrlType, recentAtMeInfos and pos keep null or 0.
     */
    public RecentChatVO(String targetId, String targetName, String message, String subType, String langJson,
            long time, String msgType, int newMsgCount, String discussionGroupId, String dept,
            String creatorId, int localSendState, String avatar) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.message = message;
        this.subType = subType;
        this.langJson = langJson;
        this.time = time;
        this.msgType = msgType;
        this.newMsgCount = newMsgCount;
        this.discussionGroupId = discussionGroupId;
        this.dept = dept;
        this.creatorId = creatorId;
        this.localSendState = localSendState;
        this.avatar = avatar;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so two entries with null ids and the same type
     * match. Message, time, counts and drafts are ignored. Because the check uses instanceof, a
     * subclass instance can equal a base one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RecentChatVO && TextUtils.equals(targetId, ((RecentChatVO) o).targetId)
                && TextUtils.equals(msgType, ((RecentChatVO) o).msgType);
    }

    /**
     * Concatenation keeps hashes consistent with equals, since equal ids and types build equal
     * strings; a null part becomes the text "null". Different pairs can collide: ("ab","c") and
     * ("a","bc") both hash the string "abc", which equals still tells apart.
     */
    @Override
    public int hashCode() {
        return (targetId + msgType).hashCode();
    }

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getTargetName() { return targetName; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getLangJson() { return langJson; }
    public void setLangJson(String langJson) { this.langJson = langJson; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getMsgType() { return msgType; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public int getNewMsgCount() { return newMsgCount; }
    public void setNewMsgCount(int newMsgCount) { this.newMsgCount = newMsgCount; }
    public String getDiscussionGroupId() { return discussionGroupId; }
    public void setDiscussionGroupId(String discussionGroupId) { this.discussionGroupId = discussionGroupId; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public int getLocalSendState() { return localSendState; }
    public void setLocalSendState(int localSendState) { this.localSendState = localSendState; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getMsgShow() { return msgShow; }
    public void setMsgShow(String msgShow) { this.msgShow = msgShow; }
    public String getAvatarUploadTime() { return avatarUploadTime; }
    public void setAvatarUploadTime(String avatarUploadTime) { this.avatarUploadTime = avatarUploadTime; }
    public long getTopTime() { return topTime; }
    public void setTopTime(long topTime) { this.topTime = topTime; }
    public int getTopFlag() { return topFlag; }
    public void setTopFlag(int topFlag) { this.topFlag = topFlag; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public long getDraftTime() { return draftTime; }
    public void setDraftTime(long draftTime) { this.draftTime = draftTime; }
    public String getMsgUrlType() { return msgUrlType; }
    public void setMsgUrlType(String msgUrlType) { this.msgUrlType = msgUrlType; }
    public String getRecentAtMeInfos() { return recentAtMeInfos; }
    public void setRecentAtMeInfos(String recentAtMeInfos) { this.recentAtMeInfos = recentAtMeInfos; }
    /**
     * pos has a getter only; nothing in this class assigns it.
     */
    public String getPos() { return pos; }
}
