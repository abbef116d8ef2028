package com.apptimize;

import java.util.Map;

public interface EventTracker {

    void setTimeout(long value);

    void track(String method, EventData data, Map<String, Object> attributes);

}
