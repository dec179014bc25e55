/*
 * An image known only by its uid; the activity image type extends it.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

/**
 * 会议详情中的图片
 */
public class MeetingDetailImgeInfo implements Serializable {
    private String uid;

    public String getUid() { return uid; }
}
