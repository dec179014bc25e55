/*
 * One micro app with id, name, introduction, logo URL, redirect URI, type priority and name, own
 * state, module and an int token type, all fixed by the ten-argument constructor. Six have
 * getters; introduction, type priority, own state and token type are not read back through this
 * class.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class MicroAppVO implements Serializable {
    private String appId;
    private String name;
    private String introduction;
    private String logoUrl;
    private String redirectUri;
    private String typePriority;
    private String typeName;
    private String ownState;
    private String module;
    private int tokenType;

    /**
     * Stores each argument unchanged in the field of the same name; there is no no-argument
     * constructor.
     */
    public MicroAppVO(String appId, String name, String introduction, String logoUrl, String redirectUri,
                      String typePriority, String typeName, String ownState, String module, int tokenType) {
        this.appId = appId;
        this.name = name;
        this.introduction = introduction;
        this.logoUrl = logoUrl;
        this.redirectUri = redirectUri;
        this.typePriority = typePriority;
        this.typeName = typeName;
        this.ownState = ownState;
        this.module = module;
        this.tokenType = tokenType;
    }

    public String getAppId() { return appId; }
    public String getName() { return name; }
    public String getLogoUrl() { return logoUrl; }
    public String getRedirectUri() { return redirectUri; }
    public String getTypeName() { return typeName; }
    public String getModule() { return module; }
}
