package com.apptimize;

/**
 * A test built on another: a targetable passes when the child test passes it, or when the filter keeps it as a
 * node of the rules (for a {@link MatchingFilter}, when one of the node's children passes this test).
 */
public class CriteriaNode implements Criteria {

    private final Criteria child;
    protected Filter filter;

    public CriteriaNode(final Criteria child, final Filter filter) {
        this.child = child;
        this.filter = filter;
    }

    @Override
    public boolean evaluate(final Targetable targetable) {
        // The child is tried first; the filter is asked only for a TargetingNode that the child
        // rejects.
        return child.evaluate(targetable) || targetable instanceof TargetingNode && filter.matches((TargetingNode) targetable);
    }
}
