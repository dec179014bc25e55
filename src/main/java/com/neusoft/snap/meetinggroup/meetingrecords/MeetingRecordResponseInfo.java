/*
 * Holds a parsed meeting record response: the result code, group details, the yearly count and the
 * list of meeting records that the presenter feeds to the adapter.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import com.neusoft.nmaf.network.http.Response;

import java.util.List;

public class MeetingRecordResponseInfo extends Response
{
    /**
     * 响应返回码
     */
    private String code;

    /**
     * 管理员id集合
     */
    private String adminUserIds;

    /**
     * 群组名字
     */
    private String meetingName;

    /**
     * 群组创建人id
     */
    private String creatorId;

    /**
     * 三会一课类型
     */
    private String threeMeetingType;

    /**
     * 年份
     */
    private String year;

    /**
     * The activity puts this value unchanged into its content text.
     */
    private String sum;

    /**
     * 会议记录集合
     */
    private List<MeetingRecordInfo> meetings;

    /**
     * The activity turns this into the label of the third filter option and uses it as that
     * option's classify type.
     */
    public String getThreeMeetingType() {
        return threeMeetingType;
    }

    public void setThreeMeetingType(String threeMeetingType) {
        this.threeMeetingType = threeMeetingType;
    }

    /**
     * Formatted into the activity's meeting count tip.
     */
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

    /**
     * May be null when the response carries no meetings. The presenter then leaves the adapter's
     * rows unchanged.
     */
    public List<MeetingRecordInfo> getMeetings() {
        return meetings;
    }

    public void setMeetings(List<MeetingRecordInfo> meetings) {
        this.meetings = meetings;
    }

    /**
     * The repository treats only "0" as success.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * adminUserIds holds a comma-separated id list, which the activity splits on ",".
     */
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

    /**
     * Compared with the current user id to decide whether the recreate button is shown.
     */
    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
