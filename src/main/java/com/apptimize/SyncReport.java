package com.apptimize;

import java.util.HashMap;

/**
 * The properties of the event that {@link SyncThread} records when a thread stalls.
 */
class SyncReport extends HashMap<String, Object> {
    final SyncThread syncThread;

    /**
     * The reason and the report go under the keys "reason" and "report".
     */
    SyncReport(SyncThread syncThread, String reason, String report) {
        this.syncThread = syncThread;
        put("reason", reason);
        put("report", report);
    }
}
