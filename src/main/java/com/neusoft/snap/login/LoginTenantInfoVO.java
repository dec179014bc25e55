/*
 * One tenant of the tenant list reply: a read-only id and name, Serializable for Intent or Bundle
 * use.
 */
package com.neusoft.snap.login;

import java.io.Serializable;

public class LoginTenantInfoVO implements Serializable {
    private String tenantId;
    private String tenantName;

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }
}
