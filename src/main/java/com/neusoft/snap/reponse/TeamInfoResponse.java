/*
 * Wrapper pairing a status code with a list of team records.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamInfo;

import java.io.Serializable;
import java.util.List;

public class TeamInfoResponse implements Serializable {
    public String code;
    public List<TeamInfo> data;
}
