/*
 * Persists a list of registered cells as string key/value pairs through a StorageProvider.
 * register pairs each Cell with a JsonParser; loadAll reads every cell's key in one reader
 * session, then parses the values and sets the cells, while saveAll turns each cell into a string
 * under the listener's lock and writes all pairs in one batch, removing keys whose cell is empty
 * or null. saveDelayed schedules a Flusher built around a FlushTask for this store, and stop makes
 * later loadAll and saveAll calls return without touching storage. Each disk access runs under a
 * StrictMode allowance that is restored in a finally block.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentStore {
    /**
     * Registration order is the order in which cells are read, parsed and saved.
     */
    private List<Holder<?>> entries = new ArrayList<>();
    private final SyncTarget listener;
    private final Flusher flusher;
    /**
     * Once set by stop, nothing in this class clears it.
     */
    private boolean stopped = false;
    private SdkContext settings;
    private final StorageProvider storage;
    private final String logTag;

    private static final String[] strings;
    /**
     * Shared parser instances that callers can pass to register.
     */
    public static JsonParser<JSONObject> objectValue;
    public static JsonParser<JSONArray> arrayValue;
    public static JsonParser<Long> longValue;

    static {
        String[] values = new String[3];
        for (int index = 0; index < values.length; index++) {
            values[index] = decode("");
        }
        strings = values;
        objectValue = new JsonObjectParser();
        arrayValue = new JsonArrayParser();
        longValue = new LongParser();
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PersistentStore(SyncTarget listener, StorageProvider storage, SdkContext settings) {
        this.logTag = PersistentStore.class.getSimpleName();

        this.listener = listener;
        this.storage = storage;
        this.settings = settings;

        this.flusher = settings.getClock().create(new FlushTask(this));
    }

    /**
     * Parser and cell are tied to the same type only at this call; later code reads them back
     * through a raw Holder.
     */
    public <T> void register(JsonParser<T> mapping, Cell<T> cell) {
        Holder holder = new Holder<>();
        Holder.setParser(holder, mapping);
        Holder.setCell(holder, cell);
        entries.add(holder);
    }

    public void loadAll() {
        if (stopped)
            return;

        // All reads finish before any parsing, so the reader is closed before any cell is set.
        Map<String, Object> storedValues = new HashMap<>();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreReader reader = storage.get().openReader();
            try {
                for (Holder holder : entries) {
                    final String value = reader.get(Holder.getCell(holder).key());
                    storedValues.put(Holder.getCell(holder).key(), value);
                    if (BuildFlags.REDUCED_TEXT != 0)
                        break;
                }
                // The read is marked successful only after every get returns; close runs either
                // way.
                reader.markSuccessful();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        for (Holder holder : entries) {
            applyValue((String) storedValues.get(Holder.getCell(holder).key()), holder);
            if (BuildFlags.REDUCED_TEXT != 0)
                break;
        }
    }

    /**
     * A null stored value sets the cell to null; a parse failure is logged and leaves the cell as
     * it was.
     */
    private <T> void applyValue(String value, Holder<T> holder) {
        try {
            T parsed = null;
            if (value != null)
                parsed = Holder.getParser(holder).parse(value);

            Holder.getCell(holder).set(parsed);
        } catch (JSONException jsone) {
            // JSON and number format failures are logged under separate messages, each naming the
            // cell's key.
            AppLogger.logWarningWithThrowable(logTag, strings[1] + Holder.getCell(holder).key(), jsone);
        } catch (NumberFormatException nfe) {
            AppLogger.logWarningWithThrowable(logTag, strings[0] + Holder.getCell(holder).key(), nfe);
        }
    }

    /**
     * Does nothing once stopped or while settings are disabled.
     */
    final void saveAll() {
        if (this.stopped) {
            return;
        }
        if (this.settings.getSettings().isEnabled()) {
            Map<String, String> pairs = new HashMap<>();
            // Values are read into a map under the listener's lock, and the disk write happens
            // after the lock is released.
            synchronized (this.listener) {
                for (Holder holder : this.entries) {
                    // An empty cell maps to null, which later turns into a remove of its key.
                    if (Holder.getCell(holder).isEmpty()) {
                        pairs.put(Holder.getCell(holder).key(), null);
                        if (BuildFlags.REDUCED_TEXT == 0) {
                            continue;
                        }
                    }
                    try {
                        Object value = Holder.getCell(holder).get();
                        if (value == null) {
                            pairs.put(Holder.getCell(holder).key(), null);
                            if (BuildFlags.REDUCED_TEXT != 0) {
                                pairs.put(Holder.getCell(holder).key(), value.toString());
                            }
                        } else {
                            pairs.put(Holder.getCell(holder).key(), value.toString());
                        }
                    } catch (JSONException jsone) {
                        AppLogger.logWarningWithThrowable(this.logTag, strings[2] + Holder.getCell(holder).key(), jsone);
                        // Besides the log line, a serialization failure is recorded as an event,
                        // and that cell gets no entry in the batch.
                        this.settings.getEventReporter().recordEvent(EventType.C, new ErrorDetailsMap(this, holder, jsone));
                    }
                    if (BuildFlags.REDUCED_TEXT != 0) {
                        break;
                    }
                }
            }
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                EventBatch batch = this.storage.get().openBatch();
                try {
                    // Non-null values are written and null values remove their key, so a cell that
                    // became empty also clears its stored copy.
                    for (Map.Entry<String, String> entry : pairs.entrySet()) {
                        if (entry.getValue() != null) {
                            batch.put(entry.getKey(), entry.getValue());
                            if (BuildFlags.REDUCED_TEXT == 0) {
                                continue;
                            }
                        }
                        batch.remove(entry.getKey());
                        if (BuildFlags.REDUCED_TEXT != 0) {
                            break;
                        }
                    }
                    batch.markSuccessful();
                    // The listener is told through onStop after the batch is marked successful and
                    // before it is closed.
                    this.listener.onStop();
                } finally {
                    batch.close();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    /**
     * Removes one key in its own batch, only while settings are enabled.
     */
    public void removeKey(String key) {
        if (this.settings.getSettings().isEnabled()) {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                EventBatch batch = this.storage.get().openBatch();
                try {
                    batch.remove(key);
                    batch.markSuccessful();
                } finally {
                    batch.close();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    public void saveDelayed(long delay) {
        if (this.settings.getSettings().isEnabled())
            this.flusher.schedule(delay);
    }

    /**
     * Schedules a save with a delay of 2000 through saveDelayed.
     */
    public void saveSoon() {
        saveDelayed(2000);
    }

    public void stop() {
        this.stopped = true;
    }
}
