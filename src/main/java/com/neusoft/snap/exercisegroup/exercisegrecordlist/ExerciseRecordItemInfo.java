/*
 * Read-only row of an activity record list; time stays a String, so it must be parsed to a long
 * before any date formatting.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

/**
 * 活动记录项，time 为毫秒时间戳文本
 */
public class ExerciseRecordItemInfo {
    private String theme;
    private String time;
    private String activitySwitch;
    private String activityId;

    public String getTheme() { return theme; }
    public String getTime() { return time; }
    public String getActivitySwitch() { return activitySwitch; }
    public String getActivityId() { return activityId; }
}
