package com.neusoft.snap.partylecture.partlecturereportdetail;

import java.io.Serializable;

/**
 * 党课汇报中的文件
 */
public class PartyLectureReportDetailFileInfo implements Serializable {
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
