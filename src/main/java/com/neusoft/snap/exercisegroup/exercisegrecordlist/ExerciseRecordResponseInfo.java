/*
 * Holds an activity record reply: a year and its total, the group's creator, admin ids as one
 * String, and the activity rows.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import java.util.List;

/**
 * 活动记录列表返回数据，code 为 "0" 时成功
 */
public class ExerciseRecordResponseInfo {
    /**
     * Package access with no getter, so only classes in this package can read it.
     */
    String code;
    private String sum;
    private String year;
    private String creatorId;
    private String adminUserIds;
    private List<ExerciseRecordItemInfo> activities;

    public String getSum() { return sum; }
    public String getYear() { return year; }
    public String getCreatorId() { return creatorId; }
    public String getAdminUserIds() { return adminUserIds; }
    public List<ExerciseRecordItemInfo> getActivities() { return activities; }
}
