/*
 * Holds the list of PartyLectureDetailFileInfo entries for a meeting's files, read and written
 * through getFiles and setFiles.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;
import java.util.List;

/**
 * 微党课详情文件对象
 *
 */

public class PartyLectureDetailFile implements Serializable {

    private List<PartyLectureDetailFileInfo> files;

    public List<PartyLectureDetailFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<PartyLectureDetailFileInfo> files) {
        this.files = files;
    }
}
