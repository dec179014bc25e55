/*
 * One type serves both as the whole response, holding code and meetings, and as each list item.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordInfo;

/**
 * 党课心得：整体返回（code）与列表项共用
 */
public class PartyLectureExperienceListInfo extends PartyLectureRecordInfo {
    String code;
    /** 列表项(整体返回时) */
    java.util.List<PartyLectureExperienceListInfo> meetings;
}
