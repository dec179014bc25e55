package com.neusoft.snap.reponse;

/** Argument of the web page's snap_jsdk_im call. */
public class JSIMResponse {
    private String id;
    private String name;

    public String getid() {
        return id;
    }

    public String getName() {
        return name;
    }
}
