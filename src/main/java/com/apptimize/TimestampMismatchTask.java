package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The properties of the event that the hub records when a client's call left the main process's state at another
 * timestamp than the client's.
 */
class TimestampMismatchTask extends HashMap<String, Object> {
    final ClientMessengerHub hub;

    TimestampMismatchTask(ClientMessengerHub hub, String proxyClass, String method, Object[] args,
                          long clientTimestamp, long hubTimestamp) {
        super();
        this.hub = hub;
        put("class", proxyClass);
        put("method", method);
        // Arrays.toString stores text such as "[a, b]", or "null" for no array, not the argument
        // objects.
        put("args", Arrays.toString(args));
        put("clientTimestamp", clientTimestamp);
        put("hubTimestamp", hubTimestamp);
    }
}
