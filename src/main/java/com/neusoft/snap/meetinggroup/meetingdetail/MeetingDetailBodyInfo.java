/*
 * Read-only meeting details: organizer, meeting id, name and state, content, times, place, member
 * id arrays by status, conference ids, team, and attached files and images. Serializable, so it
 * can be passed whole.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议详情（discussion.bodyParameter）
 */
public class MeetingDetailBodyInfo implements Serializable {
    private String userId;
    private String userName;
    private int dirId;
    private int imageDir;
    private String meetingId;
    private String meetingSwitchNow;
    private String meetingName;
    private String contentDisplay;
    /**
     * modifyTime and time are raw longs with no unit fixed here.
     */
    private long modifyTime;
    private long time;
    private String place;
    /**
     * The array getters return these arrays themselves, so a caller that changes an element
     * changes this object too.
     */
    private String[] readedMembers;
    private String[] members;
    /**
     * No code here ties memberNames to members by position.
     */
    private String[] memberNames;
    private String[] signedMemebers;
    private String[] leavedMembers;
    private String videoConferenceId;
    private String voiceConferenceId;
    private String teamId;
    /**
     * As non-transient fields of a Serializable class, files and images must hold Serializable
     * objects, or writing a non-null value throws NotSerializableException.
     */
    private MeetingDetailFile files;
    private MeetingDetailImage images;

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public int getDirId() { return dirId; }
    public int getImageDir() { return imageDir; }
    public String getMeetingId() { return meetingId; }
    public String getMeetingSwitchNow() { return meetingSwitchNow; }
    public String getMeetingName() { return meetingName; }
    public String getContentDisplay() { return contentDisplay; }
    public long getModifyTime() { return modifyTime; }
    public long getTime() { return time; }
    public String getPlace() { return place; }
    public String[] getReadedMembers() { return readedMembers; }
    public String[] getMembers() { return members; }
    public String[] getMemberNames() { return memberNames; }
    public String[] getSignedMemebers() { return signedMemebers; }
    public String[] getLeavedMembers() { return leavedMembers; }
    public String getVideoConferenceId() { return videoConferenceId; }
    public String getVoiceConferenceId() { return voiceConferenceId; }
    public String getTeamId() { return teamId; }
    public MeetingDetailFile getFiles() { return files; }
    public MeetingDetailImage getImages() { return images; }
}
