/*
 * Read-only holder of a report's approval, time, comment, place and theme, all kept as text. It
 * has getters only, so the fields stay null unless filled reflectively.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

/**
 * 党课汇报详情（activity）
 */
public class PartyLectureReportDetailBodyInfo {
    private String approve;
    private String time;
    private String comment;
    private String place;
    private String theme;

    public String getApprove() { return approve; }
    public String getTime() { return time; }
    public String getComment() { return comment; }
    public String getPlace() { return place; }
    public String getTheme() { return theme; }
}
