/*
 * Serializable holder for a list of MeetingDetailFileInfo entries, read and written through a
 * plain getter and setter.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;
import java.util.List;

public class MeetingDetailFile implements Serializable {
    private List<MeetingDetailFileInfo> files;

    public List<MeetingDetailFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<MeetingDetailFileInfo> files) {
        this.files = files;
    }
}
