/*
 * Serializes a time-gap event. The builder from create() carries the gap's start and end in
 * milliseconds, the constructor copies them, and writeFields puts them under gapStart and gapEnd.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimeGapFactory extends EventJson {
    public static TimedRequestBuilder<?> create() {
        return new TimedRequest(EventKeys.TIME_GAP);
    }

    private final long startMillis;
    private final long endMillis;

    protected TimeGapFactory(TimedRequestBuilder<?> builder) {
        super(builder);
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("gapStart", startMillis);
        jo.put("gapEnd", endMillis);
    }
}
