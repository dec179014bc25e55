/*
 * Wraps a PartyLectureDetailBodyInfo under bodyParameter; that body type is what showDetail in the
 * detail activity renders.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import java.io.Serializable;

/**
 * 微党课详情对象
 *
 */

public class PartyLectureDetailInfo implements Serializable {

    private PartyLectureDetailBodyInfo bodyParameter;

    public PartyLectureDetailBodyInfo getBodyParameter() {
        return bodyParameter;
    }

    public void setBodyParameter(PartyLectureDetailBodyInfo bodyParameter) {
        this.bodyParameter = bodyParameter;
    }
}
