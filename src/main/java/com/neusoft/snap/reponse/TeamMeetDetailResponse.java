/*
 * Wrapper pairing a status code with one meeting's details.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.reponse.team.inner.TeamMeetDetail;

import java.io.Serializable;

public class TeamMeetDetailResponse implements Serializable {
    public String code;
    public TeamMeetDetail discussion;
}
