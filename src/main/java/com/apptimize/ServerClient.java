package com.apptimize;

import org.json.JSONObject;

/**
 * Hands each stored event on to the dashboard connection. The {@link SyncManager} is made after the
 * {@link EventDispatcher} (it needs the ExperimentManager, which needs the dispatcher), so setup attaches it
 * later; until then no event is handed on.
 */
class ServerClient {
    private SyncManager target;

    synchronized void attach(final SyncManager target) {
        this.target = target;
    }

    synchronized void send(final JSONObject event) {
        if (target != null) {
            target.sendOrQueue(event);
        }
    }
}
