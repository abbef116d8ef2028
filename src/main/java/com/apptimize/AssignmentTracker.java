/*
 * Recomputes every flag on each update from the given allocations and swaps in a new read-only
 * map, so getFlags never sees a half-built result.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feature flags of the user: each flag of the metadata is on when all its conditions hold.
 */
public class AssignmentTracker {

    private Map<String, Boolean> flags = Collections.emptyMap();

    public synchronized void update(final Map<String, List<Condition>> allocations, final Element element) {
        final Map<String, Boolean> updated = new HashMap<String, Boolean>();
        for (Map.Entry<String, List<Condition>> allocation : allocations.entrySet()) {
            boolean on = true;
            for (Condition condition : allocation.getValue()) {
                final Boolean holds = condition.evaluate(element);
                // A null result counts as false: conditions [true, null] turn the flag off, while
                // an empty condition list leaves it on.
                on &= holds != null && holds;
            }
            updated.put(allocation.getKey(), on);
        }
        flags = Collections.unmodifiableMap(updated);
    }

    public synchronized Map<String, Boolean> getFlags() {
        return flags;
    }
}
