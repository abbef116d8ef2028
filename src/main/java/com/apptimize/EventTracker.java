/*
 * Tracks named events with attribute data under a settable timeout value.
 */
package com.apptimize;

import java.util.Map;

public interface EventTracker {

    void setTimeout(long value);

    void track(String method, EventAttributes data, Map<String, Object> attributes);

}
