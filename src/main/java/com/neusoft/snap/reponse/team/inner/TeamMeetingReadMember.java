package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/** A meeting member and whether ("1") they have read the notice. */
public class TeamMeetingReadMember implements Serializable {
    public String memberId;
    public String memberName;
    public String readedStatus;
}
