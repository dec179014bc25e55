package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

/** A discussion with its author, likes and a page of comments; bodyParameter is TeamDiscussContentResponse JSON. */
public class TeamDiscussDetail implements Serializable {
    public String id;
    public String sourceUserId;
    public String sourceUserName;
    public String sourceUserPosition;
    public String sourceUserCompany;
    public String sourceUserDept;
    public long createTime;
    public String bodyParameter;
    public boolean likeStatus;
    public int likeCount;
    public int commentCount;
    public List<TeamDiscussComment> comments;
}
