package com.neusoft.snap.exercisegroup.exercisedetail;

import java.io.Serializable;

/**
 * 活动详情中的文件
 */
public class ExerciseDetailFileInfo implements Serializable {
    private String name;
    private int sizeInBytes;
    private String uploadTime;
    private String type;
    private String uid;
    private String description;

    public String getName() { return name; }
    public int getSizeInBytes() { return sizeInBytes; }
    public String getUploadTime() { return uploadTime; }
    public String getType() { return type; }
    public String getUid() { return uid; }
    public String getDescription() { return description; }
}
