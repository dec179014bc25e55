package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;

/**
 * 党课详情中的图片
 */
public class PartyLectureDetailImgeInfo implements Serializable {
    private String uid;

    public String getUid() { return uid; }
}
