/*
 * Server answer for article search: a code string plus the matched AIArticleVO list, exposed
 * through getters only.
 */
package com.neusoft.snap.aisearch.multi;

import java.util.List;

/**
 * 文章结果: {code, data[]}
 */
public class AIArticleResp {
    private String code;
    private List<AIArticleVO> data;

    public String getCode() { return code; }
    public List<AIArticleVO> getData() { return data; }
}
