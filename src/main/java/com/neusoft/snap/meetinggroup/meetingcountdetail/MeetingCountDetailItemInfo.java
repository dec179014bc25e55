/*
 * year and sum are both Strings, so callers must parse them for arithmetic.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

/**
 * 按年份的会议数统计
 */
public class MeetingCountDetailItemInfo {
    private String year;
    private String sum;

    public String getYear() { return year; }
    public String getSum() { return sum; }
}
