package com.neusoft.nmaf.im.beans;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.List;

/** STOMP frame with a JSON body, written as the SockJS array of one string. */
public class SendFrame {
    private String command;
    private String destination;
    private String recipients;
    private SendBody body;

    public SendFrame(String command, String destination, String recipients, SendBody body) {
        this.command = command;
        this.destination = destination;
        this.recipients = recipients;
        this.body = body;
    }

    public void setReferUserIds(List<String> referUserIds) {
        if (body != null) body.referUserIds = referUserIds;
    }

    @Override
    public String toString() {
        StringBuilder frame = new StringBuilder(command).append("\ndestination:").append(destination);
        if (recipients != null) frame.append("\nrecipients:").append(recipients);
        frame.append("\ncontent-type:application/json;charset=UTF-8\n\n");
        if (body != null) frame.append(new Gson().toJson(body));
        return new JSONArray().put(frame.append('\u0000').toString()).toString();
    }
}
