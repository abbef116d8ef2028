package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The events that are built but not yet in the store. They are written together: at once for an event that must
 * not wait, else a short while after the last one came in.
 */
class PendingCounter {
    /**
     * In milliseconds; passed to the flusher on every add.
     */
    private static final long WRITE_DELAY = 2000;

    private final StorageProvider database;
    private final Flusher flusher;
    private final List<EventJson> pending = new ArrayList<EventJson>();
    private boolean stopped = false;

    PendingCounter(final StorageProvider database, final Clock clock) {
        this.database = database;
        this.flusher = clock.create(new PendingWriteTask(this));
    }

    /**
     * After stop, events still go into the list, but no write is scheduled.
     */
    synchronized void add(final EventJson event) {
        pending.add(event);
        if (!stopped) {
            flusher.schedule(WRITE_DELAY);
        }
    }

    synchronized int size() {
        return pending.size();
    }

    synchronized void clear() {
        pending.clear();
    }

    @SneakyThrows
    synchronized void writeTo(final EventBatch batch) {
        for (EventJson event : pending) {
            batch.insert(event.toJson());
        }
    }

    synchronized void flushNow() {
        // Stopped or empty: no batch is opened.
        if (stopped || pending.isEmpty()) {
            return;
        }
        // This may run on a thread that forbids disk writes, so they are allowed here and the old
        // policy restored even on failure.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            EventBatch batch = database.get().openBatch();
            try {
                writeTo(batch);
                // An exception from any insert skips this mark.
                batch.markSuccessful();
            } finally {
                batch.close();
            }
            // Cleared only after the batch closed normally; a failed write keeps the events for
            // the next flush.
            pending.clear();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    synchronized void stop() {
        stopped = true;
    }
}
