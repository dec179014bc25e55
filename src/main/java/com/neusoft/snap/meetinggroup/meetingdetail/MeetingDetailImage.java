/*
 * Serializable holder for a list of MeetingDetailImgeInfo entries; the field is named files while
 * its accessors are getImages and setImages.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;
import java.util.List;

public class MeetingDetailImage implements Serializable{
    private List<MeetingDetailImgeInfo> files;

    public List<MeetingDetailImgeInfo> getImages() {
        return files;
    }

    public void setImages(List<MeetingDetailImgeInfo> files) {
        this.files = files;
    }
}
