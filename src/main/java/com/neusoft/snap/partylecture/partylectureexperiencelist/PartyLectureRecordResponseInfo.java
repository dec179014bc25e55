/*
 * Holds a server reply for the record page as plain fields with accessors. It carries a year, a
 * total count, a time stamp and a list of meeting records, plus a code, admin user ids, a meeting
 * name and a creator id. All scalar values, including the count and the code, are kept as strings.
 * The fields are package-private, so classes in this package can read them without the accessors.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordInfo;

import java.util.List;

/**
 * 说明：党课记录页面服务器端返回对象
 */
public class PartyLectureRecordResponseInfo extends Response {
    /** 年份 */
    String year;
    /** 总共多少条 */
    String sum;
    /** 时间戳 */
    String timeStamp;
    /**
     * Elements are the record type from the lecture-list package, not the list info type that the
     * record adapter holds.
     */
    List<PartyLectureRecordInfo> meetings;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public List<PartyLectureRecordInfo> getMeetings() {
        return meetings;
    }

    public void setMeetings(List<PartyLectureRecordInfo> meetings) {
        this.meetings = meetings;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAdminUserIds() {
        return adminUserIds;
    }

    public void setAdminUserIds(String adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * These fields are declared after the accessors. code is a string, so any success check on it
     * compares text such as "0" rather than a number.
     */
    String code;
    String adminUserIds;
    String meetingName;
    String creatorId;
}
