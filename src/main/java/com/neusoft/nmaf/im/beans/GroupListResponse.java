/*
 * Holds one parsed message frame: topic, key, code and a ReceivedMessageBodyBean.
 * MessageBeanParser.parseMessage copies the topic into the key and always sets data, but sets code
 * only from a JSON body that parses.
 */
package com.neusoft.nmaf.im.beans;


public class GroupListResponse {
    private String topic;
    private String key;
    private String code;
    private ReceivedMessageBodyBean data;
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public ReceivedMessageBodyBean getData() { return data; }
    public void setData(ReceivedMessageBodyBean data) { this.data = data; }
}
