/*
 * Holds a meeting's PartyLectureDetailImgeInfo list. The field is named files but is accessed only
 * through getImages and setImages.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;
import java.util.List;

/**
 * 微党课详情图片对象
 *
 */

public class PartyLectureDetailImage implements Serializable {

    private List<PartyLectureDetailImgeInfo> files;

    public List<PartyLectureDetailImgeInfo> getImages() {
        return files;
    }

    public void setImages(List<PartyLectureDetailImgeInfo> files) {
        this.files = files;
    }

}
