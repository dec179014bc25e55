/*
 * Pairs a status code with the list of report items. The getters return the stored fields as they
 * are, with no defaults.
 */
package com.neusoft.snap.partylecture.partylecturereport;

import java.util.List;

/**
 * 党课汇报列表返回数据
 */
public class PartyLectureReportListResponseInfo {
    private String code;
    private List<PartyLectureReportListInfo> body;

    public String getCode() { return code; }
    public List<PartyLectureReportListInfo> getBody() { return body; }
}
