/*
 * Serializable holder of a type string, a notice string and one boolean flag, with no logic beyond
 * storing them.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

public class ReceiveTaskBodyBean implements Serializable {
    private String type;
    private boolean appFlag;
    private String notice;

    /**
     * Uses the get prefix rather than is, but reads the same appFlag field that setAppFlag writes.
     */
    public boolean getAppFlag() { return appFlag; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setAppFlag(boolean appFlag) { this.appFlag = appFlag; }
    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }
}
