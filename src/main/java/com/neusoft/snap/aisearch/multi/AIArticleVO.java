/*
 * One article hit from smart search, with id, title, link and creation time all held as strings;
 * getters only, and Serializable.
 */
package com.neusoft.snap.aisearch.multi;

import java.io.Serializable;

/**
 * 智能搜索匹配到的文章
 */
public class AIArticleVO implements Serializable {
    private String blogId;
    private String blogTitle;
    private String blogUrl;
    private String createTime;

    public String getBlogId() { return blogId; }
    public String getBlogTitle() { return blogTitle; }
    public String getBlogUrl() { return blogUrl; }
    public String getCreateTime() { return createTime; }
}
