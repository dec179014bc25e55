/*
 * Routes the app's HTTP GET and POST calls through one lazily created SnapHttpClient that every
 * static helper shares. Each helper first calls getHttpClient, which creates the client if needed,
 * attaches a persistent cookie store once and reapplies the timeout. The helper then sends the URL
 * as given or prefixed with one of the ImUrls roots. Some helpers also add a tenantId read from
 * UserPreferences.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.HttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.SnapHttpClient;
import com.neusoft.snap.SnapApplication;

import org.apache.http.HttpEntity;

public class RequestHelper {

    /**
     * Shared by all helpers and only read or created inside the synchronized getHttpClient, so
     * concurrent first calls still build a single instance.
     */
    private static SnapHttpClient httpClient;

    /**
     * Synchronized so that creation, cookie setup and the timeout write happen as one step. The
     * timeout of 200 is written on every call, so any other timeout set on this client is replaced
     * the next time a helper runs.
     */
    public synchronized static SnapHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new SnapHttpClient();
        }
        ensureInitialized();
        httpClient.setTimeout(200);
        return httpClient;
    }

    /**
     * Must run after the client exists. The check keeps an existing cookie store, so later calls
     * never replace the store that earlier requests used.
     */
    private static void ensureInitialized() {
        if (!httpClient.hasCookieStore()) {
            httpClient.setCookieStore(new PersistentCookieStore(SnapApplication.getInstance()));
        }
    }

    public static void getFromServer(String url, RequestParams params, HttpResponseHandler handler) {
        getHttpClient().get(withServerUrl(url), params, handler);
    }

    public static void getRaw(String url, HttpResponseHandler handler) {
        getHttpClient().get(url, handler);
    }

    public static RequestHandle getHandle(String url, RequestParams params, final HttpResponseHandler handler) {
        return getHttpClient().get(url, params, handler);
    }

    public static void getFromBaseUrl(String url, RequestParams params, HttpResponseHandler handler) {
        getHttpClient().get(withBaseUrl(url), params, handler);
    }

    public static void getFromAltUrl(String url, RequestParams params, HttpResponseHandler handler) {
        getHttpClient().get(withAltBaseUrl(url), params, handler);
    }


    public static RequestHandle postToBaseUrl(String path, RequestParams params, final HttpResponseHandler handler) {
        String url = withBaseUrl(path);
        return getHttpClient().post(url, params, handler);
    }

    public static RequestHandle postToAltBaseUrl(String path, RequestParams params, final HttpResponseHandler handler) {
        String url = withAltBaseUrl(path);
        return getHttpClient().post(url, params, handler);
    }

    public static void getRawWithParams(String url, RequestParams params, HttpResponseHandler handler) {
        getHttpClient().get(url, params, handler);
    }

    /**
     * A null params sends the request without a tenantId rather than failing. A non-null params is
     * changed in place, so the caller's object keeps the added key.
     */
    public static RequestHandle postWithTenantParam(String url, RequestParams params, HttpResponseHandler handler) {
        if (params != null) {
            params.put("tenantId", UserPreferences.getInstance().getTenantId());
        }
        return getHttpClient().post(url, params, handler);
    }

    public static void postEntityToServer(Context context, String url, HttpEntity entity, String contentType, HttpResponseHandler handler) {
        getHttpClient().post(context, withServerUrl(url), entity, contentType, handler);
    }

    public static void postEntity(Context context, String url, HttpEntity entity, String contentType, HttpResponseHandler handler) {
        getHttpClient().post(context, url, entity, contentType, handler);
    }

    /**
     * The URL is built by plain concatenation as root + cmd + "?tenantId=" + id, so cmd should
     * carry no query string of its own.
     */
    public static void postWithTenant(Context context, String cmd, RequestParams para, HttpResponseHandler handler) {
        String param = "?tenantId=" + UserPreferences.getInstance().getTenantId();
        getHttpClient().post(context, ImUrls.getNoticeApiRoot() + cmd + param, para, handler);
    }

    /**
     * These URL builders are plain string joins with no separator handling, so the path must
     * supply any slash that the root lacks.
     */
    private static String withServerUrl(String str) {
        return ImUrls.getMobileApiRoot() + str;
    }

    public static String withBaseUrl(String str) {
        return ImUrls.getPersonalFileRoot() + str;
    }

    public static String withAltBaseUrl(String str) {
        return ImUrls.getRootBaseUrl() + str;
    }

    /**
     * Goes through getHttpClient, so calling it before any request creates the client first.
     */
    public static void cancelAll() {
        getHttpClient().cancelAllRequests();
    }

}
