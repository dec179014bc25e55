/*
 * Serializable holder of a department's id and name together with two boolean flags, admin and
 * personal micro app.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class DeptVO implements Serializable {
    private String deptId;
    private String deptName;
    private boolean isAdmin;
    private boolean isPersonalMicroApp;

    public DeptVO() {
    }

    /**
     * Sets only id and name; both flags keep their false default until setIsAdmin or
     * setIsPersonalMicroApp is called.
     */
    public DeptVO(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
    }

    public String getDeptId() { return deptId; }
    public String getDeptName() { return deptName; }
    public boolean isAdmin() { return isAdmin; }
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
    public boolean isPersonalMicroApp() { return isPersonalMicroApp; }
    public void setIsPersonalMicroApp(boolean isPersonalMicroApp) { this.isPersonalMicroApp = isPersonalMicroApp; }
}
