/*
 * Stores twelve base-URL strings, each with a plain getter and setter that do no checking. Every
 * value is null until its setter runs, and a later set overwrites it. ImUrls appends paths
 * directly onto these strings, so each stored root is expected to end with "/".
 */
package com.neusoft.nmaf.im.api;

/**
 * Holds the base URLs of the backend services; ServerUrls fills each slot.
 */
public class UserSession {
    /**
     * getRootPath in ImUrls parses webImRoot as a URI and drops the last character of its path.
     * That works only when webImRoot has a path ending in "/".
     */
    private String dataRoot, coRoot, userOrgRoot, webImRoot, fileEngineRoot, panRoot, panGfileRoot, panMobileRoot, microInfoRoot, dangjianRoot, cloudPushRoot, webSocketRoot;

    public String getDataRoot() { return dataRoot; }
    public void setDataRoot(String v) { dataRoot = v; }
    public String getCoRoot() { return coRoot; }
    public void setCoRoot(String v) { coRoot = v; }
    public String getUserOrgRoot() { return userOrgRoot; }
    public void setUserOrgRoot(String v) { userOrgRoot = v; }
    public String getWebImRoot() { return webImRoot; }
    public void setWebImRoot(String v) { webImRoot = v; }
    public String getFileEngineRoot() { return fileEngineRoot; }
    public void setFileEngineRoot(String v) { fileEngineRoot = v; }
    public String getPanRoot() { return panRoot; }
    public void setPanRoot(String v) { panRoot = v; }
    public String getPanGfileRoot() { return panGfileRoot; }
    public void setPanGfileRoot(String v) { panGfileRoot = v; }
    public String getPanMobileRoot() { return panMobileRoot; }
    public void setPanMobileRoot(String v) { panMobileRoot = v; }
    public String getMicroInfoRoot() { return microInfoRoot; }
    public void setMicroInfoRoot(String v) { microInfoRoot = v; }
    public String getDangjianRoot() { return dangjianRoot; }
    public void setDangjianRoot(String v) { dangjianRoot = v; }
    public String getCloudPushRoot() { return cloudPushRoot; }
    public void setCloudPushRoot(String v) { cloudPushRoot = v; }
    public String getWebSocketRoot() { return webSocketRoot; }
    public void setWebSocketRoot(String v) { webSocketRoot = v; }
}
