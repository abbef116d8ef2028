/*
 * Date event carrying the server time of an accepted upload and its first and last sequence
 * numbers; it is written under serverTime, firstSeq and lastSeq.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DateEventFactory extends EventJson {
    public static DateEvent<?> create() {
        // Each builder starts from the DATE event key, with ExtendedRequest as the concrete
        // builder.
        return new ExtendedRequest(EventKeys.DATE);
    }

    private final long serverTime;
    private final long firstSequence;
    private final long lastSequence;

    /**
     * Values copied from the builder; any that were never set stay zero, the default of its long
     * fields.
     */
    protected DateEventFactory(DateEvent<?> builder) {
        super(builder);
        this.serverTime = builder.serverTime;
        this.firstSequence = builder.firstSequence;
        this.lastSequence = builder.lastSequence;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("serverTime", serverTime);
        jo.put("firstSeq", firstSequence);
        jo.put("lastSeq", lastSequence);
    }
}
