package com.apptimize;

import java.util.Set;

/**
 * The variants forced on (by id): when any is forced, the candidate being visited is on exactly when it is
 * one of them. Passes every candidate; the visitors after it read its state.
 */
class OverrideState extends VariantVisitor {
    final Set<Long> forcedIds;
    private boolean forced;

    OverrideState(Set<Long> forcedIds) {
        this.forcedIds = forcedIds;
    }

    @Override
    public boolean collect(Candidate candidate) {
        // Recomputed per candidate, so the state reflects only the candidate last visited.
        forced = forcedIds.contains(candidate.getVariantId());
        // Never filters a candidate out.
        return true;
    }

    boolean hasEnabledState() {
        // With an empty set, no variant is forced and forced is always false.
        return !forcedIds.isEmpty();
    }

    Boolean getEnabledState() {
        return forced;
    }

    Boolean isForcedEnabled() {
        return forced;
    }
}
