package com.neusoft.snap.exercisegroup.exercisedetail;

import java.io.Serializable;

/**
 * 活动详情中的图片
 */
public class ExerciseDetailImageInfo implements Serializable {
    private String uid;

    public String getUid() { return uid; }
}
