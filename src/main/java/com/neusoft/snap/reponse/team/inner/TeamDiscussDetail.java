package com.neusoft.snap.reponse.team.inner;

import java.util.List;

/** A discussion with its author, likes and a page of comments; bodyParameter is TeamDiscussContentResponse JSON. */
public class TeamDiscussDetail extends TeamMainFeed {
    public List<TeamDiscussComment> comments;
}
