package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;

import java.io.Serializable;

/** Body of a team discussion ({"content":{text,imgList}}). */
public class TeamDiscussContentResponse implements Serializable {
    public TeamDiscussContent content;
}
