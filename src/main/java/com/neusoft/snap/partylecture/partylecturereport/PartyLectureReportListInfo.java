/*
 * Read-only holder of one report list entry. All five fields are text with getters only, so
 * createTime is not parsed here.
 */
package com.neusoft.snap.partylecture.partylecturereport;

/**
 * 党课汇报列表项
 */
public class PartyLectureReportListInfo {
    private String meetingName;
    private String theme;
    private String createTime;
    private String creatorName;
    private String id;

    public String getMeetingName() { return meetingName; }
    public String getTheme() { return theme; }
    public String getCreateTime() { return createTime; }
    public String getCreatorName() { return creatorName; }
    public String getId() { return id; }
}
