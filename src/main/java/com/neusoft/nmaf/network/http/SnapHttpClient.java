/*
 * Runs HTTP requests over HttpURLConnection for handler-based callers. Asynchronous calls go
 * through submit, which queues a task on a four-thread pool. That task calls open, which sets the
 * timeouts, adds matching cookies from the shared CookieStore, writes a form, multipart or entity
 * body for POST, waits for the response and stores any Set-Cookie headers. The outcome is posted
 * to the main thread as onStart, then onResult and onFinish, and these are skipped once the handle
 * is cancelled. fetch and executeGet reuse open synchronously on the caller's thread; the get/post
 * overloads only pick the method and parameters.
 */
package com.neusoft.nmaf.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP client over HttpURLConnection on a small thread pool. Cookies go through the
 * CookieStore; handler callbacks are posted to the main looper. get* send GET (params in the
 * query), post/postForm/request/sendRequest/fetch send POST (form, or multipart with files).
 */
public class SnapHttpClient {
    /**
     * Static, so callbacks from every client instance run on the main thread's queue in the order
     * they were posted.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * At most four requests run at once; later submits wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * Handles whose worker has not yet finished the network step. Workers remove their own handle
     * while cancelAllRequests may be iterating, which the concurrent set allows.
     */
    private final Set<RequestHandle> running = ConcurrentHashMap.<RequestHandle>newKeySet();
    private CookieStore cookieStore;
    /**
     * Used for both the connect and the read timeout of each connection opened after it is set; 30
     * s until setTimeout changes it.
     */
    private int timeoutMs = 30000;

    /** Connect and read timeout, in seconds. */
    public void setTimeout(int seconds) {
        // Example: 15 becomes 15000 ms. The value is read as each connection opens, so requests
        // already running keep the old timeout.
        timeoutMs = seconds * 1000;
    }

    public boolean hasCookieStore() {
        return cookieStore != null;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Only the plain parameters travel, in the query string built by withQuery; submit gets null
     * params, so no body is written.
     */
    public RequestHandle get(String url, RequestParams params, HttpResponseHandler handler) {
        return submit("GET", withQuery(url, params), null, null, null, handler);
    }

    public RequestHandle get(String url, HttpResponseHandler handler) {
        return get(url, null, handler);
    }

    public RequestHandle getRaw(String url, HttpResponseHandler handler) {
        return get(url, null, handler);
    }

    public RequestHandle getHandle(String url, RequestParams params, HttpResponseHandler handler) {
        return get(url, params, handler);
    }

    public RequestHandle post(String url, RequestParams params, HttpResponseHandler handler) {
        return submit("POST", url, params, null, null, handler);
    }

    /**
     * The context is unused. This overload, postForm, and both request and sendRequest overloads
     * all end in the same form or multipart POST path.
     */
    public RequestHandle post(Context context, String url, RequestParams params, HttpResponseHandler handler) {
        return post(url, params, handler);
    }

    /**
     * The entity is written as is. A null contentType falls back to the entity's own type and then
     * to application/octet-stream (see open).
     */
    public RequestHandle post(Context context, String url, HttpEntity entity, String contentType, HttpResponseHandler handler) {
        return submit("POST", url, null, entity, contentType, handler);
    }

    public RequestHandle postForm(Context context, String url, RequestParams params, HttpResponseHandler handler) {
        return post(url, params, handler);
    }

    public RequestHandle request(String url, RequestParams params, HttpResponseHandler handler) {
        return post(url, params, handler);
    }

    public RequestHandle request(String url, HttpResponseHandler handler) {
        return post(url, null, handler);
    }

    public RequestHandle sendRequest(String url, RequestParams params, HttpResponseHandler handler) {
        return post(url, params, handler);
    }

    public RequestHandle sendRequest(String url, HttpResponseHandler handler) {
        return post(url, null, handler);
    }

    /** Synchronous POST; returns the body text. */
    public String fetch(String url, RequestParams params) throws IOException {
        // Runs on the caller's thread without the pool or the running set, and no handler is
        // involved, so multipart uploads report no progress.
        HttpURLConnection c = open("POST", url, params, null, null, null);
        try {
            // Statuses of 400 and above become an IOException carrying only the code; anything
            // lower, 3xx included, is read as the body text.
            if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode());
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    /** Synchronous GET; the caller reads and closes the entity's stream. */
    public HttpResponse executeGet(String url) throws IOException {
        HttpURLConnection c = open("GET", url, null, null, null, null);
        // The status is already known because open waited for the response. The connection stays
        // open because the returned entity streams straight from it.
        BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, c.getResponseCode(), c.getResponseMessage());
        BasicHttpEntity e = new BasicHttpEntity();
        // For error statuses the body comes from the error stream, which can be null; an empty
        // stream is used then, so the entity always has content.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        e.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
        // getContentLength is -1 when the server sends no length, and the entity keeps that value.
        e.setContentLength(c.getContentLength());
        e.setContentType(c.getContentType());
        r.setEntity(e);
        return r;
    }

    public void cancelAllRequests() {
        // deliver checks isCancelled before posting and again on the main thread, so callbacks
        // still waiting in the queue are skipped once a handle reports cancelled.
        for (RequestHandle h : running) h.cancel(true);
    }

    /**
     * Called from the upload loop on the worker thread, once per buffer written. Unlike deliver,
     * it does not check for cancellation.
     */
    static void postProgress(final HttpResponseHandler handler, final long done, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(done, total);
            }
        });
    }

    private static String withQuery(String url, RequestParams params) {
        String q = params == null ? "" : params.toQueryString();
        return q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q;
    }

    private RequestHandle submit(final String method, final String url, final RequestParams params,
                                 final HttpEntity entity, final String contentType, final HttpResponseHandler handler) {
        final RequestHandle handle = new RequestHandle(handler);
        // The handle is registered before the task is queued, so cancelAllRequests also reaches
        // requests still waiting for a pool thread.
        running.add(handle);
        handle.future = pool.submit(new Runnable() {
            @Override
            public void run() {
                // onStart is posted from the worker, so it reaches the main thread only after a
                // pool thread has picked up the task.
                deliver(handle, handler, new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                // If open throws before a response arrives, these defaults report status 0 with no
                // headers or body.
                int status = 0;
                Header[] headers = null;
                Object body = null;
                Throwable error = null;
                HttpURLConnection c = null;
                try {
                    c = open(method, url, params, entity, contentType, handler);
                    status = c.getResponseCode();
                    headers = headersOf(c);
                    // Any status from 300 up becomes an error, e.g. "HTTP 404 Not Found". Its body
                    // is read as text from the error stream, and only when there is a handler to
                    // receive it.
                    if (status >= 300) {
                        error = new IOException("HTTP " + status + " " + c.getResponseMessage());
                        InputStream err = c.getErrorStream();
                        body = handler == null || err == null ? null : read(err);
                    } else if (handler != null) {
                        InputStream in = c.getInputStream();
                        try {
                            // The handler chooses how to consume a success body. It also gets the
                            // content length (-1 if unknown) and the handle.
                            body = handler.readBody(in, c.getContentLength(), handle);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable sends every failure, from connection errors to exceptions
                    // inside readBody, to onResult instead of ending the pool task silently.
                    error = t;
                } finally {
                    // The handle leaves the running set before the result is posted, so its
                    // callbacks may still be queued after it is gone from the set.
                    if (c != null) c.disconnect();
                    running.remove(handle);
                }
                final int s = status;
                final Header[] h = headers;
                final Object b = body;
                final Throwable e = error;
                deliver(handle, handler, new Runnable() {
                    @Override
                    public void run() {
                        // finished is set and onFinish runs even if onResult throws, so each
                        // delivered request gets exactly one onFinish after onResult.
                        try {
                            handler.onResult(s, h, b, e);
                        } finally {
                            handle.finished = true;
                            handler.onFinish();
                        }
                    }
                });
                // Without a handler nothing is posted, so the worker marks completion itself.
                if (handler == null) handle.finished = true;
            }
        });
        return handle;
    }

    private static void deliver(final RequestHandle handle, HttpResponseHandler handler, final Runnable r) {
        // Checked twice: here to avoid posting at all, and again on the main thread, because a
        // handle can be cancelled while its runnable waits in the queue.
        if (handler == null || handle.isCancelled()) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handle.isCancelled()) r.run();
            }
        });
    }

    private HttpURLConnection open(String method, String url, RequestParams params, HttpEntity entity,
                                   String contentType, HttpResponseHandler progress) throws IOException {
        // Flow: configure the connection, add cookies, write any POST body, then block on the
        // status so Set-Cookie headers are stored before the caller reads the response.
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setUseCaches(false);
        String cookies = cookieHeader(u);
        if (cookies.length() > 0) c.setRequestProperty("Cookie", cookies);
        // Only POST writes a body; GET and other methods rely on the query string alone.
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            // Body precedence: an explicit entity wins; otherwise files in params select
            // multipart; otherwise the text params form a URL-encoded body.
            if (entity != null) {
                c.setRequestProperty("Content-Type", contentType != null ? contentType
                        : entity.getContentType() != null ? entity.getContentType().getValue() : "application/octet-stream");
                OutputStream out = c.getOutputStream();
                entity.writeTo(out);
                out.close();
            } else if (params != null && params.hasFiles()) {
                writeMultipart(c, params, progress);
            } else {
                // Null params give a body of 0 bytes, still sent with the form content type.
                byte[] form = (params == null ? "" : params.toQueryString()).getBytes("UTF-8");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length mode sends the exact byte count as Content-Length and streams the
                // body without buffering it.
                c.setFixedLengthStreamingMode(form.length);
                OutputStream out = c.getOutputStream();
                out.write(form);
                out.close();
            }
        }
        // Forces the request to complete and the headers to arrive. Later getResponseCode calls by
        // callers return the same cached status.
        c.getResponseCode();
        storeCookies(u, c);
        return c;
    }

    private static void writeMultipart(HttpURLConnection c, RequestParams params, HttpResponseHandler progress) throws IOException {
        // The UUID without dashes adds 32 hex digits, so the boundary is unlikely to appear inside
        // the part data.
        String boundary = "----snap" + UUID.randomUUID().toString().replace("-", "");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // no chunked streaming: the stub server (NanoHTTPD) reads a body by its Content-Length only
        long total = 0, done = 0;
        // total counts only file bytes, not the text parts or boundaries. It is 0 when every file
        // is empty.
        for (String f : params.files.values()) total += new File(f).length();
        OutputStream out = c.getOutputStream();
        // Text parts go first, in insertion order, then the files; each part opens with --boundary
        // and CRLF.
        for (Map.Entry<String, String> e : params.params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        byte[] buf = new byte[8192];
        for (Map.Entry<String, String> e : params.files.entrySet()) {
            // filename carries only the file's own name; the part name is the key given to
            // RequestParams.put.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + new File(e.getValue()).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example with full reads: files of 10000 and 6000 bytes give total 16000 and
                    // progress values 8192, 10000, 16000.
                    if (progress != null) postProgress(progress, done, total);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes closes the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private String cookieHeader(URL u) {
        if (cookieStore == null) return "";
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        // An empty URL path counts as "/" so that root-scoped cookies still match.
        String host = u.getHost(), path = u.getPath().isEmpty() ? "/" : u.getPath();
        for (Cookie k : cookieStore.getCookies()) {
            // A leading dot is dropped. Domain ".example.com" becomes "example.com", which matches
            // hosts "example.com" and "api.example.com" but not "badexample.com".
            String d = k.getDomain() == null ? host : k.getDomain().replaceFirst("^\\.", "");
            if (k.isExpired(now) || !(host.equalsIgnoreCase(d) || host.endsWith("." + d))) continue;
            // The path is matched by prefix: cookie path "/im" matches request path "/im/list". A
            // null cookie path matches every path.
            if (k.getPath() != null && !path.startsWith(k.getPath())) continue;
            if (sb.length() > 0) sb.append("; ");
            sb.append(k.getName()).append('=').append(k.getValue());
        }
        return sb.toString();
    }

    private void storeCookies(URL u, HttpURLConnection c) {
        if (cookieStore == null) return;
        // Header names are matched ignoring case. HttpURLConnection reports the status line under
        // a null key, which is skipped.
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie")) continue;
            for (String v : e.getValue()) {
                // One header value may hold several cookies; HttpCookie.parse returns each of
                // them.
                for (HttpCookie hc : HttpCookie.parse(v)) {
                    BasicClientCookie k = new BasicClientCookie(hc.getName(), hc.getValue());
                    // Without a Domain attribute the cookie is tied to the request host.
                    k.setDomain(hc.getDomain() != null ? hc.getDomain() : u.getHost());
                    String p = u.getPath();
                    // Without a Path attribute the request path's directory is used:
                    // "/im/user/login" gives "/im/user", while "/login" gives "/".
                    k.setPath(hc.getPath() != null ? hc.getPath() : p.lastIndexOf('/') > 0 ? p.substring(0, p.lastIndexOf('/')) : "/");
                    k.setSecure(hc.getSecure());
                    k.setVersion(hc.getVersion());
                    // getMaxAge is -1 when no lifetime is given, leaving a session cookie with no
                    // expiry. Max-age 0 sets the expiry to now, so cookieHeader treats the cookie
                    // as expired from then on.
                    if (hc.getMaxAge() >= 0) k.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
                    cookieStore.addCookie(k);
                }
            }
        }
    }

    private static Header[] headersOf(HttpURLConnection c) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            // Every named header gives one Header per value, so repeated headers such as
            // Set-Cookie appear several times.
            if (e.getKey() == null) continue;
            for (String v : e.getValue()) list.add(new BasicHeader(e.getKey(), v));
        }
        return list.toArray(new Header[0]);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        // The whole stream is buffered, then decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
