package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;

import java.io.Serializable;

/** Answer to posting a comment: the stored comment. */
public class TeamCommentResponse implements Serializable {
    public String code;
    public TeamDiscussComment comment;
}
