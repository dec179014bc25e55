package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;

/**
 * 党课详情中的文件
 */
public class PartyLectureDetailFileInfo implements Serializable {
    private String type;
    private String name;
    private String uploadTime;
    private int sizeInBytes;
    private String uid;
    private String description;

    public String getType() { return type; }
    public String getName() { return name; }
    public String getUploadTime() { return uploadTime; }
    public int getSizeInBytes() { return sizeInBytes; }
    public String getUid() { return uid; }
    public String getDescription() { return description; }
}
