package com.apptimize;

import org.json.JSONObject;

/**
 * Hands each stored event on to the dashboard connection. That connection ({@link SyncManager}) is made after
 * the {@link EventDispatcher} (it needs the ExperimentManager, which needs the dispatcher), so setup attaches it
 * later; until then no event is handed on.
 */
class ServerClient {
    interface Target {
        void sendOrQueue(JSONObject event);
    }

    private Target target;

    synchronized void attach(final Target target) {
        this.target = target;
    }

    synchronized void send(final JSONObject event) {
        if (target != null) {
            target.sendOrQueue(event);
        }
    }
}
