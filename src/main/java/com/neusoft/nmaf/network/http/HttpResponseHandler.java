package com.neusoft.nmaf.network.http;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

/** Base of the response handlers; every callback runs on the main thread. */
public abstract class HttpResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onProgress(long bytesWritten, long totalSize) {
    }

    public void onRetry(int retryNo) {
    }

    /** Worker thread: consumes the response body (null for an error response without body). */
    Object readBody(InputStream in, long length, RequestHandle handle) throws IOException {
        return in == null ? null : SnapHttpClient.read(in);
    }

    /** Main thread: the outcome; error is null for a 2xx answer that was read completely. */
    abstract void onResult(int statusCode, Header[] headers, Object body, Throwable error);
}
