package com.neusoft.nmaf.im.api;

/**
 * Holds the base URLs of the backend services; ServerUrls fills each slot.
 */
public class UserSession {
    private String corpId, nickname, sessionToken, avatarUrl, mobile, email, department, loginTime, tenantId, userId, position, accountName;

    public String getCorpId() { return corpId; }
    public void setCorpId(String v) { corpId = v; }
    public String getNickname() { return nickname; }
    public void setNickname(String v) { nickname = v; }
    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String v) { sessionToken = v; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String v) { avatarUrl = v; }
    public String getMobile() { return mobile; }
    public void setMobile(String v) { mobile = v; }
    public String getEmail() { return email; }
    public void setEmail(String v) { email = v; }
    public String getDepartment() { return department; }
    public void setDepartment(String v) { department = v; }
    public String getLoginTime() { return loginTime; }
    public void setLoginTime(String v) { loginTime = v; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String v) { tenantId = v; }
    public String getUserId() { return userId; }
    public void setUserId(String v) { userId = v; }
    public String getPosition() { return position; }
    public void setPosition(String v) { position = v; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String v) { accountName = v; }
}
