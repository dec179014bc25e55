/*
 * Holds the parsed reply of the combined search request: a status code and message plus four
 * lists. Experts and contacts are ContactsInfoVO, groups are AIGroupVO and articles are
 * AIArticleVO. AIComplexActivity treats only code "0" as success and passes the four lists to
 * buildItems, where any null list is skipped.
 */
package com.neusoft.snap.aisearch.multi;

import com.neusoft.snap.base.BaseVO;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.List;

/**
 * 综合返回
 */
public class AIComplexResp extends BaseVO {
    private String code;
    private String msg;
    private List<ContactsInfoVO> expert;
    private List<AIGroupVO> groups;
    private List<AIArticleVO> articles;
    private List<ContactsInfoVO> user;

    public List<ContactsInfoVO> getUser() {
        return user;
    }

    public void setUser(List<ContactsInfoVO> user) {
        this.user = user;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ContactsInfoVO> getExpert() {
        return expert;
    }

    public void setExpert(List<ContactsInfoVO> expert) {
        this.expert = expert;
    }

    public List<AIGroupVO> getGroups() {
        return groups;
    }

    public void setGroups(List<AIGroupVO> groups) {
        this.groups = groups;
    }

    public List<AIArticleVO> getArticles() {
        return articles;
    }

    public void setArticles(List<AIArticleVO> articles) {
        this.articles = articles;
    }
}
