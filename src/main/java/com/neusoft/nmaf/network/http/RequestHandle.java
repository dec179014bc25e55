/*
 * Cancellation token for one request, shared between the caller and the worker thread. cancel
 * marks the request, cancels its future if one is set, and posts onCancel to the main thread;
 * readBody loops poll isCancelled to stop early.
 */
package com.neusoft.nmaf.network.http;

import java.util.concurrent.Future;

/** Handle of one asynchronous request of {@link SnapHttpClient}. */
public class RequestHandle implements HttpRequestHandle {
    private final HttpResponseHandler handler;
    /**
     * Package-private so the client can attach the task after submitting it; a cancel before that
     * only sets the flag.
     */
    Future<?> future;
    private volatile boolean cancelled;
    volatile boolean finished;

    RequestHandle(HttpResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A second cancel, or one after completion, returns false and posts no further onCancel.
        if (cancelled || finished) return false;
        cancelled = true;
        if (future != null) future.cancel(mayInterruptIfRunning);
        if (handler != null) SnapHttpClient.MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onCancel();
            }
        });
        return true;
    }

    @Override
    public boolean isFinished() {
        // A cancelled request also counts as finished.
        return finished || cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
