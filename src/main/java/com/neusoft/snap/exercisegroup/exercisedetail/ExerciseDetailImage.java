/*
 * Serializable holder of an exercise's list of image entries; its getter and setter are named
 * getFiles and setFiles.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import java.io.Serializable;
import java.util.List;

public class ExerciseDetailImage implements Serializable {

    public List<ExerciseDetailImageInfo> getFiles() {
        return files;
    }

    public void setFiles(List<ExerciseDetailImageInfo> files) {
        this.files = files;
    }

    List<ExerciseDetailImageInfo> files;
}
