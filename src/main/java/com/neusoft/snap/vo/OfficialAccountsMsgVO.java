/*
 * Read-only message from an official account: id, title, brief, two avatars, content, URL and
 * time. With no setters or constructor, only reflection such as JSON deserialization fills it, and
 * time is 0 if absent.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class OfficialAccountsMsgVO implements Serializable {
    private String id;
    private String title;
    private String brief;
    private String avatar;
    private String pubAccountAvatar;
    private String content;
    private String url;
    private long time;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getBrief() { return brief; }
    public String getAvatar() { return avatar; }
    public String getPubAccountAvatar() { return pubAccountAvatar; }
    public String getContent() { return content; }
    public String getUrl() { return url; }
    public long getTime() { return time; }
}
