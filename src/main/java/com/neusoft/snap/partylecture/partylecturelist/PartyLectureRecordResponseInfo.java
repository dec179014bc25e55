package com.neusoft.snap.partylecture.partylecturelist;

import com.neusoft.nmaf.network.http.Response;

import java.util.List;

/**
 * 党课记录列表返回数据，code 为 "0" 时成功
 */
public class PartyLectureRecordResponseInfo extends Response {
    String code;
    private String sum;
    private String year;
    private String timeStamp;
    private String groupId;
    private List<PartyLectureRecordInfo> meetings;

    public String getSum() { return sum; }
    public String getYear() { return year; }
    public String getTimeStamp() { return timeStamp; }
    public String getGroupId() { return groupId; }
    public List<PartyLectureRecordInfo> getMeetings() { return meetings; }
}
