package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/** Text of a discussion and its image ids, comma-separated. */
public class TeamDiscussContent implements Serializable {
    public String text;
    public String imgList;
}
