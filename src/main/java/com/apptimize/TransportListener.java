package com.apptimize;

import org.json.JSONObject;

/**
 * Hands each message that comes over the dashboard connection to the {@link SyncManager}.
 */
class TransportListener {
    final SyncManager syncManager;

    TransportListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    /**
     * Runs on whichever thread delivered the message; nothing is handed over here.
     */
    void onMessage(JSONObject data, SdkContext context) {
        syncManager.handleMessage(data, context);
    }
}
