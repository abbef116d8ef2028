/*
 * Holds the fields that every event shares, copied from its builder, and turns them into the
 * stored JSON: the subclass writes its own fields first, then the common ones. The static getters
 * read those common fields back out of stored JSON under the same keys.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as its builder left it; {@link #toJson()} gives the form that is stored and uploaded.
 */
abstract class EventJson {
    public static int enabledFlag;
    public static int flag;

    private static final String KIND = "type";
    private static final String SESSION = "session";
    private static final String SEQUENCE = "seq";
    private static final String TIMESTAMP = "ts";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String TIME_OFFSET = "timeOffset";
    private static final String PARAMS = "params";

    private final EventKeys kind;
    private final String session;
    private final long sequenceNumber;
    private final long timestamp;
    private final long startTime;
    private final long endTime;
    private final long timeOffset;
    private final Map<String, Object> params;

    /**
     * The kind is taken from the builder's config; params keeps the builder's own map.
     */
    protected EventJson(final RequestBuilder<?, ?> builder) {
        this.kind = builder.config;
        this.session = builder.session;
        this.sequenceNumber = builder.sequenceNumber;
        this.timestamp = builder.timestamp;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.timeOffset = builder.timeOffset;
        this.params = builder.params;
    }

    protected abstract void writeFields(JSONObject jo) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        // Subclass fields go in first, so a subclass key that clashes with a common key such as
        // "seq" is overwritten by the common value.
        writeFields(jo);
        jo.put(KIND, kind.name());
        jo.put(SESSION, session);
        jo.put(SEQUENCE, sequenceNumber);
        jo.put(TIMESTAMP, timestamp);
        jo.put(START_TIME, startTime);
        jo.put(END_TIME, endTime);
        jo.put(TIME_OFFSET, timeOffset);
        jo.put(PARAMS, new JSONObject(params));
        return jo;
    }

    static long getSequenceNumber(final JSONObject jo) throws JSONException {
        // Throws JSONException when seq is missing or cannot be read as a long.
        return jo.getLong(SEQUENCE);
    }

    static long getTimestamp(final JSONObject jo) throws JSONException {
        return jo.getLong(TIMESTAMP);
    }

    static String getSession(final JSONObject jo) throws JSONException {
        // isNull is true both for a JSON null and for a missing key, so either case gives null.
        return jo.isNull(SESSION) ? null : jo.getString(SESSION);
    }

    static Map<String, Object> getParams(final JSONObject jo) throws JSONException {
        // Copies every entry of the stored params object into a fresh HashMap; a missing params
        // key throws.
        JSONObject stored = jo.getJSONObject(PARAMS);
        Map<String, Object> params = new HashMap<String, Object>();
        Iterator<String> keys = stored.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, stored.get(key));
        }
        return params;
    }
}
