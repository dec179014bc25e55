/*
 * Holds title, brief, url and avatar behind getters only. With no setters or constructor, the
 * fields are set only reflectively and stay null otherwise.
 */
package com.neusoft.snap.reponse;

/** Argument of the web page's snap_jsdk_share call. */
public class JSShareResponse {
    private String title;
    private String brief;
    private String url;
    private String avatar;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getUrl() {
        return url;
    }

    public String getAvatar() {
        return avatar;
    }
}
