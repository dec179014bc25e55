/*
 * One expert entry: user id, name, position and department as strings, with getters and no
 * setters.
 */
package com.neusoft.snap.contact.expert;

/**
 * 智者
 */
public class ExpertVO {
    private String userId;
    private String userName;
    private String pos;
    private String dept;

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getPos() { return pos; }
    public String getDept() { return dept; }
}
