package com.neusoft.snap.partylecture.partylectureexperiencelist;

/**
 * 党课心得：整体返回（code）与列表项共用
 */
public class PartyLectureExperienceListInfo {
    String code;
    private String time;
    private String createTime;
    private String meetingSwitch;
    private String theme;
    private String userName;
    private String discussionId;

    public String getTime() { return time; }
    public String getCreateTime() { return createTime; }
    public String getMeetingSwitch() { return meetingSwitch; }
    public String getTheme() { return theme; }
    public String getUserName() { return userName; }
    public String getDiscussionId() { return discussionId; }
}
