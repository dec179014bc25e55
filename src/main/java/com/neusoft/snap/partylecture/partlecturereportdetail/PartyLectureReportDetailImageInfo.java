package com.neusoft.snap.partylecture.partlecturereportdetail;

import java.io.Serializable;

/**
 * 党课汇报中的图片
 */
public class PartyLectureReportDetailImageInfo implements Serializable {
    private String uid;

    public String getUid() { return uid; }
}
