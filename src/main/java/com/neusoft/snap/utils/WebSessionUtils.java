package com.neusoft.snap.utils;

import android.webkit.CookieManager;

import org.apache.http.cookie.Cookie;

/** Hands the HTTP session (the shared client's cookies) to the WebView so H5 pages run logged in. */
public class WebSessionUtils {

    public static void syncSession() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : RequestHelper.getHttpClient().getCookieStore().getCookies()) {
            cookieManager.setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue()
                    + "; domain=" + cookie.getDomain() + "; path=" + (cookie.getPath() == null ? "/" : cookie.getPath()));
        }
        cookieManager.flush();
    }
}
