/*
 * Serializable, so it can go into an Intent or Bundle; name and subscription state have setters
 * for local changes, while topicId stays read-only.
 */
package com.neusoft.snap.label;

import java.io.Serializable;

/**
 * 话题/技能标签
 */
public class TopicVO implements Serializable {
    private String topicId;
    private String topicName;
    private boolean subscribeState;

    public String getTopicId() { return topicId; }
    public String getTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public boolean isSubscribeState() { return subscribeState; }
    public void setSubscribeState(boolean subscribeState) { this.subscribeState = subscribeState; }
}
