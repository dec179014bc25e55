package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.beans.GroupListResponse;

/** Listener of one STOMP destination; ImProvider keys it on getTopic(). */
public interface ImMessageListener {
    String getTopic();

    default void onMessage(GroupListResponse message) {
    }

    default void onMessage(String message) {
    }

    default void onError(String error) {
    }
}
