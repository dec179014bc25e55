/*
 * Serializable holder of the list of file entries that ExerciseDetailFileAdapter displays for an
 * exercise.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import java.io.Serializable;
import java.util.List;

public class ExerciseDetailFiles implements Serializable {

    public List<ExerciseDetailFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<ExerciseDetailFileInfo> files) {
        this.files = files;
    }

    List<ExerciseDetailFileInfo> files;
}
