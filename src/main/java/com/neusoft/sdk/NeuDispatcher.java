package com.neusoft.sdk;

/** Holds the id of the current analytics session (1 until a session is opened). */
public class NeuDispatcher {
    private static NeuDispatcher instance;
    public int indexID = 1;

    public static synchronized NeuDispatcher getInstance() {
        if (instance == null) instance = new NeuDispatcher();
        return instance;
    }

    /** Opens a new session, numbered by the current time in seconds. */
    public void setIndexID() {
        indexID = (int) (System.currentTimeMillis() / 1000);
    }
}
