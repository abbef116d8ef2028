package com.apptimize;

/**
 * An object whose registered methods the bus invokes; its timestamp tells two processes' states apart.
 */
public interface SyncTarget {

    /**
     * The state after a call matches only when both sides give the same timestamp.
     */
    long getTimestamp();

    void onRequestHandled();

    void onStart();

    void onStop();
}
