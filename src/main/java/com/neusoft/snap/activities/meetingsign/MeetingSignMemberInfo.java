/*
 * Holds one meeting member's sign-in record as the repository parses it from JSON; the adapter
 * renders it, and the presenter splits members by signed status.
 */
package com.neusoft.snap.activities.meetingsign;

import java.io.Serializable;

public class MeetingSignMemberInfo implements Serializable {
    /**
     * 成员ID
     */
    private String mMemberId;

    /**
     * 成员姓名
     */
    private String mMemberName;

    /**
     *  签到时间
     */
    private String mSignedTime;

    /**
     * 签到状态: 1 为已签到
     */
    private int mSignedStatus;


    public String getMemberId() {
        return mMemberId;
    }

    public void setMemberId(String mMemberId) {
        this.mMemberId = mMemberId;
    }

    public String getMemberName() {
        return mMemberName;
    }

    public void setMemberName(String mMemberName) {
        this.mMemberName = mMemberName;
    }

    /**
     * Returned as the raw JSON string; when the status is 1 the adapter parses it with
     * Long.valueOf, so a non-numeric value throws there.
     */
    public String getSignedTime() {
        return mSignedTime;
    }

    public void setSignedTime(String mSignedTime) {
        this.mSignedTime = mSignedTime;
    }

    public int getSignedStatus() {
        return mSignedStatus;
    }

    public void setSignedStatus(int mSignedStatus) {
        this.mSignedStatus = mSignedStatus;
    }
}
