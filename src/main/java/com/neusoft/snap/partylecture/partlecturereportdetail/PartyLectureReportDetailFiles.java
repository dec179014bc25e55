/*
 * Serializable holder for a list of report file entries, exposed through a plain getter and
 * setter.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import java.io.Serializable;
import java.util.List;

/**
 * files
 */

public class PartyLectureReportDetailFiles implements Serializable {
    List<PartyLectureReportDetailFileInfo> files;

    public List<PartyLectureReportDetailFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<PartyLectureReportDetailFileInfo> files) {
        this.files = files;
    }
}
