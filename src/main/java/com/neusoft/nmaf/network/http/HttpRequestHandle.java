package com.neusoft.nmaf.network.http;

/** A request that can be cancelled while it runs. */
public interface HttpRequestHandle {
    boolean cancel(boolean mayInterruptIfRunning);

    boolean isFinished();

    boolean isCancelled();
}
