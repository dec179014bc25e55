/*
 * Serializable user card: id and name are fixed at construction, the department name can be set
 * later; the empty constructor leaves all three null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class CardVO implements Serializable {
    private String userId;
    private String userName;
    private String departName;

    public CardVO() {
    }

    public CardVO(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getDepartName() { return departName; }
    public void setDepartName(String departName) { this.departName = departName; }
}
