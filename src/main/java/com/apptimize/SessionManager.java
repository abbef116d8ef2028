package com.apptimize;

/**
 * What a client process starts or stops when the hub answers its activation request.
 */
interface SessionManager {
    /**
     * Called when the hub's answer starts the session; stopSession when it ends it.
     */
    void startSession();

    void stopSession();
}
