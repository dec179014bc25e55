/*
 * Builds the shared UserSession that holds each backend service's base URL, with an optional
 * system property that redirects every base to one server.
 */
package com.neusoft.nmaf.common;

import com.neusoft.nmaf.im.api.UserSession;

public class ServerUrls {
    /**
     * Created on the first getApiClient call and reused after that.
     */
    private static UserSession apiClient;


    // Returns the shared instance, filled with the base URLs of the backend services
    public static final UserSession getApiClient() {
        if (apiClient == null) {
            apiClient = new UserSession();
        }

        // Every base is reset on each call, so a value a caller set on the shared instance is
        // replaced, and the override below always starts from these defaults.
        apiClient.setDataRoot("https://data.example/odata/djpt/");
        apiClient.setCoRoot("https://portal.example/co/");
        apiClient.setUserOrgRoot("https://portal.example/snap-user-org/");
        apiClient.setWebImRoot("https://portal.example/snap-app-im/");
        apiClient.setFileEngineRoot("https://portal.example/snap-engine-file/");
        apiClient.setPanRoot("https://portal.example/co/pan/");
        apiClient.setPanGfileRoot("https://portal.example/co/pan/gfile/");
        apiClient.setPanMobileRoot("https://portal.example/co/pan/mobile/");
        apiClient.setMicroInfoRoot("https://portal.example/microinfo/");

        apiClient.setDangjianRoot("https://portal.example/dangjian/");

        apiClient.setCloudPushRoot("https://203.0.113.10:8083/CloudPushANC/");

        apiClient.setWebSocketRoot("wss://portal.example/snap-app-im/chatdemo/chat/");

        // With the system property snap.server (e.g. http://127.0.0.1:8099) every base points at that server.
        String srv = System.getProperty("snap.server");
        // The property is read on every call, so setting or clearing it later takes effect on the
        // next getApiClient.
        if (srv != null) {
            UserSession a = apiClient;
            a.setDataRoot(at(srv, a.getDataRoot()));
            a.setCoRoot(at(srv, a.getCoRoot()));
            a.setUserOrgRoot(at(srv, a.getUserOrgRoot()));
            a.setWebImRoot(at(srv, a.getWebImRoot()));
            a.setFileEngineRoot(at(srv, a.getFileEngineRoot()));
            a.setPanRoot(at(srv, a.getPanRoot()));
            a.setPanGfileRoot(at(srv, a.getPanGfileRoot()));
            a.setPanMobileRoot(at(srv, a.getPanMobileRoot()));
            a.setMicroInfoRoot(at(srv, a.getMicroInfoRoot()));
            a.setDangjianRoot(at(srv, a.getDangjianRoot()));
            a.setCloudPushRoot(at(srv, a.getCloudPushRoot()));
            a.setWebSocketRoot(at(srv, a.getWebSocketRoot()));
        }
        return apiClient;
    }

    private static String at(String server, String url) {
        java.net.URI u = java.net.URI.create(url);
        return (u.getScheme().equals("wss") ? "ws://" : "http://") + java.net.URI.create(server).getAuthority() + u.getPath();
    }



    /**
     * Returns the same fixed type tag on every call.
     */
    public static final String getLocalFileType() {
        return "local_file";
    }

}
