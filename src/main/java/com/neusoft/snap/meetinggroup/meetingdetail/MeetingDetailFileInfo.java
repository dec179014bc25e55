/*
 * Read-only metadata of one attached file; Serializable, and also the base of the activity file
 * type.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议详情中的文件
 */
public class MeetingDetailFileInfo implements Serializable {
    private String type;
    private String name;
    private String uploadTime;
    /**
     * An int size tops out at 2147483647 bytes, just under 2 GiB.
     */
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
