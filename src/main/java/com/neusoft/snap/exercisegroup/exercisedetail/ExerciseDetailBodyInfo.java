/*
 * Read-only details of one activity: its time, place, theme and process, switch state, creator and
 * team, two int directory ids, and the files and images attached to it.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

/**
 * 活动详情（activity）
 */
public class ExerciseDetailBodyInfo {
    private long time;
    private String place;
    private String theme;
    private String process;
    private String activitySwitch;
    private String creatorId;
    private String teamId;
    private int dirId;
    private int imageDir;
    /**
     * Typed ExerciseDetailFiles and ExerciseDetailImage, which are distinct from the per-item
     * ExerciseDetailFileInfo and ExerciseDetailImageInfo classes.
     */
    private ExerciseDetailFiles files;
    private ExerciseDetailImage images;

    public long getTime() { return time; }
    public String getPlace() { return place; }
    public String getTheme() { return theme; }
    public String getProcess() { return process; }
    public String getActivitySwitch() { return activitySwitch; }
    public String getCreatorId() { return creatorId; }
    public String getTeamId() { return teamId; }
    public int getDirId() { return dirId; }
    public int getImageDir() { return imageDir; }
    public ExerciseDetailFiles getFiles() { return files; }
    public ExerciseDetailImage getImages() { return images; }
}
