package com.apptimize;

import java.util.List;

/**
 * For the candidate being visited: whether its segment's and its audience's conditions hold for the
 * context. Passes every candidate; the visitors after it read its state.
 */
class SessionState extends VariantVisitor {
    final Element element;
    private boolean enabled;

    SessionState(Element element) {
        this.element = element;
    }

    @Override
    public boolean collect(Candidate candidate) {
        // An empty list holds. The state is overwritten for each candidate, so it must be read
        // before the next collect.
        enabled = allHold(candidate.getSegmentConditions()) && allHold(candidate.getAudienceConditions());
        // Always true: this visitor never filters a candidate out.
        return true;
    }

    private boolean allHold(List<Condition> conditions) {
        for (Condition condition : conditions) {
            // A null or non-Boolean result counts as not holding.
            if (!Boolean.TRUE.equals(condition.evaluate(element))) {
                return false;
            }
        }
        return true;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * @return whether the candidate is on for this device alone, whatever else says: nothing sets that in this build.
     */
    boolean isLocallyEnabled() {
        return false;
    }
}
