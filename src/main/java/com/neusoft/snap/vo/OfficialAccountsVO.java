/*
 * One official account with id, type, avatar, introduction and name, each with a getter and a
 * setter.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class OfficialAccountsVO implements Serializable {
    private String id;
    private String type;
    private String avatar;
    private String introduction;
    private String name;
    /**
     * Set independently of name and never derived from it here, so callers must keep the two in
     * step themselves.
     */
    private String sortLetters;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
}
