/*
 * Serializable holder for a list of report image entries, kept in a field named files with a
 * getter and setter.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import java.io.Serializable;
import java.util.List;

/**
 * images
 */

public class PartyLectureReportDetailImage implements Serializable {
    List<PartyLectureReportDetailImageInfo> files;

    public List<PartyLectureReportDetailImageInfo> getFiles() {
        return files;
    }

    public void setFiles(List<PartyLectureReportDetailImageInfo> files) {
        this.files = files;
    }
}
