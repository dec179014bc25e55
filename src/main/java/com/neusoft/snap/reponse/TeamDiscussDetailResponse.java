/*
 * Wrapper pairing a status code with one discussion and its comments.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamDiscussDetail;

import java.io.Serializable;

public class TeamDiscussDetailResponse implements Serializable {
    public String code;
    public TeamDiscussDetail discussion;
}
