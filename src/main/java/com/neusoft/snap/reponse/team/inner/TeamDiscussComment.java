/*
 * One comment: its writer, display name, numeric time and text.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

public class TeamDiscussComment implements Serializable {
    public String commenter;
    public String commenterName;
    public long time;
    public String content;
}
