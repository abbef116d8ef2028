package com.apptimize;

import java.util.HashMap;

/**
 * The properties of an internal log event: its message and its (encrypted) data.
 */
class TaggedPayload extends HashMap<String, Object> {
    final EventRecorder recorder;

    /**
     * Only the message and the data go into the map; the recorder does not.
     */
    TaggedPayload(EventRecorder recorder, String message, String data) {
        super();
        this.recorder = recorder;
        put("message", message);
        put("data", data);
    }
}
