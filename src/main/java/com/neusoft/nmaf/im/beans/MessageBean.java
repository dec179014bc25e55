package com.neusoft.nmaf.im.beans;

import org.json.JSONArray;

/** SUBSCRIBE / UNSUBSCRIBE frame, written as the SockJS array of one string. */
public class MessageBean {
    private String command;
    private String id;
    private String destination;

    public MessageBean(String command, String id, String destination) {
        this.command = command;
        this.id = id;
        this.destination = destination;
    }

    @Override
    public String toString() {
        StringBuilder frame = new StringBuilder(command).append("\nid:").append(id);
        if (destination != null && destination.length() > 0) frame.append("\ndestination:").append(destination);
        return new JSONArray().put(frame.append("\n\n\u0000").toString()).toString();
    }
}
