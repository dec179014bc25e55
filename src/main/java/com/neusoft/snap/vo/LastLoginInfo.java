/*
 * Stores the last login's user name, password and auto-login flag; only the flag has a getter, so
 * the strings can be read back only by reflection.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class LastLoginInfo implements Serializable {
    private String username;
    private String password;
    private boolean autoLogin;

    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public boolean isAutoLogin() { return autoLogin; }
    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
}
