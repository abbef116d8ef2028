/*
 * Event payload that adds no fields of its own; createEmpty supplies a template keyed by
 * EventKeys.EMPTY.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyPayload extends EventJson {
    public static PayloadTemplate<?> createEmpty() {
        return new PayloadTemplateImpl(EventKeys.EMPTY);
    }

    protected EmptyPayload(PayloadTemplate<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(JSONObject jo) {
    }
}
