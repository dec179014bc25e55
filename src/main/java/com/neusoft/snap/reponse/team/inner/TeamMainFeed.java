package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/** One entry of a team's feed: feedType "discussion" (bodyParameter: content JSON) or "meeting" (TeamMeetContent JSON). */
public class TeamMainFeed implements Serializable {
    public String id;
    public String teamId;
    public String discussId;
    public String feedType;
    public String bodyParameter;
    public String sourceUserId;
    public String sourceUserName;
    public String sourceUserPosition;
    public String sourceUserCompany;
    public String sourceUserDept;
    public long createTime;
    public boolean likeStatus;
    public int likeCount;
    public int commentCount;
}
