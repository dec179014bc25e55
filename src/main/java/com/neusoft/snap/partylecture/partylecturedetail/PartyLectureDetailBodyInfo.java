/*
 * Read-only holder of one lecture's details. It is Serializable so it can travel in an Intent or
 * Bundle, but serializing succeeds only if PartyLectureDetailFile and PartyLectureDetailImage are
 * Serializable too. Times here are long values, unlike the text timestamps of the list entry
 * types.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;

/**
 * 党课详情（discussion.bodyParameter）
 */
public class PartyLectureDetailBodyInfo implements Serializable {
    private String teamId;
    private String userId;
    private String userName;
    private int dirId;
    private int imageDir;
    private String meetingId;
    private String meetingSwitchNow;
    private String meetingName;
    private long modifyTime;
    private long time;
    private String place;
    private String contentDisplay;
    /**
     * These three String arrays are returned by their getters without copying, so changing an
     * element changes this object. Like every field here, they stay null until filled.
     */
    private String[] readedMembers;
    private String[] members;
    private String[] signedMemebers;
    private String videoConferenceId;
    private String voiceConferenceId;
    private PartyLectureDetailFile files;
    private PartyLectureDetailImage images;

    public String getTeamId() { return teamId; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public int getDirId() { return dirId; }
    public int getImageDir() { return imageDir; }
    public String getMeetingId() { return meetingId; }
    public String getMeetingSwitchNow() { return meetingSwitchNow; }
    public String getMeetingName() { return meetingName; }
    public long getModifyTime() { return modifyTime; }
    public long getTime() { return time; }
    public String getPlace() { return place; }
    public String getContentDisplay() { return contentDisplay; }
    public String[] getReadedMembers() { return readedMembers; }
    public String[] getMembers() { return members; }
    public String[] getSignedMemebers() { return signedMemebers; }
    public String getVideoConferenceId() { return videoConferenceId; }
    public String getVoiceConferenceId() { return voiceConferenceId; }
    public PartyLectureDetailFile getFiles() { return files; }
    public PartyLectureDetailImage getImages() { return images; }
}
