/*
 * Serializable wrapper that holds one MeetingDetailBodyInfo as its bodyParameter property, with a
 * plain getter and setter.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import java.io.Serializable;

public class MeetingDetailInfo implements Serializable{

    private MeetingDetailBodyInfo bodyParameter;

    public MeetingDetailBodyInfo getBodyParameter() {
        return bodyParameter;
    }

    public void setBodyParameter(MeetingDetailBodyInfo bodyParameter) {
        this.bodyParameter = bodyParameter;
    }
}
