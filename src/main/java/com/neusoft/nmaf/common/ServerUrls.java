package com.neusoft.nmaf.common;

import com.neusoft.nmaf.im.api.UserSession;

public class ServerUrls {
    private static UserSession apiClient;


    // Returns the shared instance, filled with the base URLs of the backend services
    public static final UserSession getApiClient() {
        // Created once on first call, but the setters below run on every call. Values a caller
        // changes on the returned object are reset by the next call.
        if (apiClient == null) {
            apiClient = new UserSession();
        }

        apiClient.setCorpId("https://data.example/odata/djpt/");
        apiClient.setNickname("https://portal.example/co/");
        apiClient.setSessionToken("https://portal.example/snap-user-org/");
        apiClient.setAvatarUrl("https://portal.example/snap-app-im/");
        apiClient.setMobile("https://portal.example/snap-engine-file/");
        apiClient.setEmail("https://portal.example/co/pan/");
        apiClient.setDepartment("https://portal.example/co/pan/gfile/");
        apiClient.setLoginTime("https://portal.example/co/pan/mobile/");
        apiClient.setTenantId("https://portal.example/microinfo/");

        apiClient.setUserId("https://portal.example/dangjian/");

        // Unlike the other entries, this one is a raw address with an explicit port.
        apiClient.setPosition("https://203.0.113.10:8083/CloudPushANC/");

        // This is the only wss entry; all the others use https.
        apiClient.setAccountName("wss://portal.example/snap-app-im/chatdemo/chat/");

        // With the system property snap.server (e.g. http://127.0.0.1:8099) every base points at that server.
        String srv = System.getProperty("snap.server");
        if (srv != null) {
            UserSession a = apiClient;
            a.setCorpId(at(srv, a.getCorpId()));
            a.setNickname(at(srv, a.getNickname()));
            a.setSessionToken(at(srv, a.getSessionToken()));
            a.setAvatarUrl(at(srv, a.getAvatarUrl()));
            a.setMobile(at(srv, a.getMobile()));
            a.setEmail(at(srv, a.getEmail()));
            a.setDepartment(at(srv, a.getDepartment()));
            a.setLoginTime(at(srv, a.getLoginTime()));
            a.setTenantId(at(srv, a.getTenantId()));
            a.setUserId(at(srv, a.getUserId()));
            a.setPosition(at(srv, a.getPosition()));
            a.setAccountName(at(srv, a.getAccountName()));
        }
        return apiClient;
    }

    private static String at(String server, String url) {
        java.net.URI u = java.net.URI.create(url);
        return (u.getScheme().equals("wss") ? "ws://" : "http://") + java.net.URI.create(server).getAuthority() + u.getPath();
    }



    public static final String getLocalFileType() {
        return "local_file";
    }

}
