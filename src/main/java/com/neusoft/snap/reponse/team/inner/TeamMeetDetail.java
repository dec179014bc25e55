package com.neusoft.snap.reponse.team.inner;

import com.neusoft.snap.reponse.TeamMeetContent;

import java.io.Serializable;
import java.util.List;

/** A team meeting with its likes and a page of comments. */
public class TeamMeetDetail implements Serializable {
    public TeamMeetContent bodyParameter;
    public boolean likeStatus;
    public int likeCount;
    public int commentCount;
    public List<TeamDiscussComment> comments;
}
