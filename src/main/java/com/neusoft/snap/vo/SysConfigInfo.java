/*
 * Serializable key/value pair for one configuration parameter, exposed through getters only.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class SysConfigInfo implements Serializable {
    private String paramKey;
    private String paramValue;

    public String getParamKey() { return paramKey; }
    public String getParamValue() { return paramValue; }
}
