/*
 * Adds groupId to the response type of the same name in the experience list package.
 */
package com.neusoft.snap.partylecture.partylecturelist;

/**
 * 党课记录列表返回数据，code 为 "0" 时成功
 */
public class PartyLectureRecordResponseInfo extends com.neusoft.snap.partylecture.partylectureexperiencelist.PartyLectureRecordResponseInfo {
    private String groupId;

    public String getGroupId() { return groupId; }
}
