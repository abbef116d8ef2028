package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class NodeCache extends LinkedHashMap<Long, CallRecord> {
    final CallTracer tracer;

    NodeCache(CallTracer tracer) {
        super(50, 0.5f, true);
        this.tracer = tracer;
    }

    // Access-ordered; the eldest entry is evicted only once it is no longer active.
    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CallRecord> entry) {
        return size() > CallTracer.maxEntries && entry.getValue().activeCount == 0;
    }
}
