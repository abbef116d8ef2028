/*
 * For every candidate passed to collect, adds its test key to a set when the session conditions
 * are enabled or the overrides force it on. The static setters must install both states before
 * collect runs, and getCollectedKeys returns the live set.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the keys of the tests whose conditions the user meets, or that are forced on.
 */
class KeyCollector extends VariantVisitor {
    private OverrideState overrides;
    private SessionState conditions;
    /**
     * A set, so a test key met on several candidates is kept once.
     */
    private final Set<String> keys = new HashSet<String>();

    @Override
    public boolean collect(Candidate candidate) {
        if (conditions.isEnabled() || overrides.isForcedEnabled()) {
            keys.add(candidate.getTestKey());
        }
        return true;
    }

    static OverrideState setOverrides(KeyCollector collector, OverrideState overrides) {
        collector.overrides = overrides;
        return overrides;
    }

    static SessionState setConditions(KeyCollector collector, SessionState conditions) {
        collector.conditions = conditions;
        return conditions;
    }

    static Set<String> getCollectedKeys(KeyCollector collector) {
        return collector.keys;
    }
}
