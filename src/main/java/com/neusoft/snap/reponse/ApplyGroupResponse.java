package com.neusoft.snap.reponse;

import java.io.Serializable;

/** One application to join a group (status "0" pending … "4"; groupType teamGroup/groupMeeting/groupActivity/groupCourse). */
public class ApplyGroupResponse implements Serializable {
    public String applyId;
    public String applyUserId;
    public String applyUserName;
    public String groupId;
    public String groupName;
    public String groupType;
    public String avatar;
    public String status;
    public String rejectMessage;
}
