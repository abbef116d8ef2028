/*
 * Caches one experiment context in memory over a key in the event store. The first getContext
 * reads and parses the stored JSON, setContext writes through in a batch, and touch makes the next
 * read go back to storage. Every public method is synchronized on the store, so reads, writes and
 * invalidation don't interleave.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one {@link ExperimentContext} in the library's key-value storage: the default one, or the pending
 * one of a preview. Reads it once and then serves it from memory.
 */
public class ContextStore {

    private static final String TAG = ContextStore.class.getSimpleName();
    private static final String DEFAULT_KEY = "experiment_context";
    private static final String PENDING_KEY = "pending_experiment_context";

    private final StorageProvider storage;
    private final SdkContext sdkContext;
    private final String key;
    private ExperimentContext context;
    /**
     * Kept apart from context so that a null result, whether nothing is stored or the data is
     * unreadable, is cached too and isn't read again on each call.
     */
    private boolean loaded = false;

    public ContextStore(final StorageProvider storage, final SdkContext sdkContext, final boolean pending) {
        this.storage = storage;
        this.sdkContext = sdkContext;
        this.key = pending ? PENDING_KEY : DEFAULT_KEY;
    }

    public synchronized ExperimentContext getContext() {
        if (!loaded) {
            // Set before reading, so a failed read caches null until touch or setContext.
            loaded = true;
            context = read();
        }
        return context;
    }

    public synchronized void setContext(final ExperimentContext context) {
        this.context = context;
        // Memory is updated before storage, so the new context is served even if the batch write
        // fails.
        this.loaded = true;
        final EventBatch batch = storage.get().openBatch();
        try {
            // A null context removes the key; clear relies on this to empty storage.
            if (context == null) {
                batch.remove(key);
            } else {
                batch.put(key, context.toJson().toString());
            }
            // Marked only after the put or remove has run; a JSONException from toJson skips this
            // line, and the batch is then closed unmarked.
            batch.markSuccessful();
        } catch (JSONException e) {
            AppLogger.logWarningWithThrowable(TAG, key, e);
        } finally {
            batch.close();
        }
    }

    /**
     * Drops the copy in memory, so that the next read takes the stored context.
     */
    public synchronized void touch() {
        loaded = false;
    }

    public synchronized void clear() {
        setContext(null);
    }

    private ExperimentContext read() {
        final StoreReader reader = storage.get().openReader();
        try {
            final String json = reader.get(key);
            // Marked before parsing, so a parse failure below still closes a reader whose read
            // succeeded.
            reader.markSuccessful();
            // A missing key gives null; unparsable JSON or an ExperimentException is logged and
            // also gives null.
            return json == null ? null : ExperimentContext.fromJson(new JSONObject(json), sdkContext);
        } catch (JSONException | ExperimentException e) {
            AppLogger.logWarningWithThrowable(TAG, key, e);
            return null;
        } finally {
            reader.close();
        }
    }
}
