package com.neusoft.snap.login;

import java.io.Serializable;
import java.util.List;

/** Reply of the tenant list request: {code, msg, data[]}. */
public class LoginTenantVO implements Serializable {
    private String code;
    private String msg;
    private List<LoginTenantInfoVO> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<LoginTenantInfoVO> getData() {
        return data;
    }
}
