package com.neusoft.nmaf.im;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.neusoft.nmaf.im.beans.GroupListResponse;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Turns STOMP MESSAGE frames and message records (JSON) into message beans. */
public final class MessageBeanParser {
    private static final Gson GSON = new Gson();

    private MessageBeanParser() {
    }

    /**
     * Parses a SockJS frame a["MESSAGE\ndestination:..\n..\n\n{body}\u0000"]: the topic is the destination header,
     * a JSON body {code, data} fills code and data, any other body is kept as strMsg.
     */
    public static GroupListResponse parseMessage(String message) {
        GroupListResponse response = new GroupListResponse();
        String frame;
        try {
            frame = new JSONArray(message.substring(1)).getString(0);
        } catch (JSONException e) {
            frame = "";
        }
        int split = frame.indexOf("\n\n");
        String body = split < 0 ? "" : frame.substring(split + 2).replace("\u0000", "").trim();
        for (String line : frame.substring(0, split < 0 ? frame.length() : split).split("\n")) {
            if (line.startsWith("destination:")) {
                response.setTopic(line.substring("destination:".length()));
            }
        }
        response.setKey(response.getTopic());
        ReceivedMessageBodyBean data = null;
        if (body.startsWith("{")) {
            try {
                GroupListResponse parsed = GSON.fromJson(body, GroupListResponse.class);
                response.setCode(parsed.getCode());
                data = parsed.getData() != null ? parsed.getData() : new ReceivedMessageBodyBean();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            data = new ReceivedMessageBodyBean();
            data.setStrMsg(body);
        }
        response.setData(data);
        return response;
    }

    /** Fills bean (and baseBean as its message) from one message record. */
    public static void parse(ReceivedMessageBodyBean bean, ReceivedMessageBaseBean baseBean, JSONObject json) throws JSONException {
        ReceivedMessageBodyBean parsed;
        try {
            parsed = GSON.fromJson(json.toString(), ReceivedMessageBodyBean.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        copy(parsed.getMessage(), baseBean);
        copy(parsed, bean);
        bean.setMessage(baseBean);
    }

    private static void copy(Object from, Object to) {
        for (Field field : from.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
