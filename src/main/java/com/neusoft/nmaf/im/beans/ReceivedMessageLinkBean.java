/*
 * Serializable bean of string fields describing one link: start and end markers, a type and text,
 * and the sender, content and origin of a linked message. It only stores and returns the values it
 * is given.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

public class ReceivedMessageLinkBean implements Serializable {
    /**
     * start and end are kept as strings; the bean does no parsing, so any caller that compares
     * them as numbers must convert them first.
     */
    private String start;
    private String end;
    private String type;
    private String text;
    private String messageType;
    private String sender;
    private String senderName;
    private String content;
    private String from;
    private String id;
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getEnd() { return end; }
    public void setEnd(String end) { this.end = end; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getMessageType() { return messageType; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
