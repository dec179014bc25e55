/*
 * Server answer for group search: a code string plus the matched AIGroupVO list, exposed through
 * getters only.
 */
package com.neusoft.snap.aisearch.multi;

import java.util.List;

/**
 * 群组结果: {code, data[]}
 */
public class AIGroupResp {
    private String code;
    private List<AIGroupVO> data;

    public String getCode() { return code; }
    public List<AIGroupVO> getData() { return data; }
}
