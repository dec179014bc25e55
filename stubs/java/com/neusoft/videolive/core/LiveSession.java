// Stand-in for the video-live SDK's LiveSession (com.neusoft.videolive.core, not served here): the live room this device is in.
package com.neusoft.videolive.core;

public class LiveSession {
    private String channel;
    private int role;
    private int uid;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
