package com.neusoft.snap.reponse;

/** Argument of the web page's snap_jsdk_im call. */
public class JSIMResponse {
    private String id;
    private String avatar;

    public String getid() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }
}
