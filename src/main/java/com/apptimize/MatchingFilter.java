/*
 * Tests a node by asking its children in order whether they match the stored Criteria; it returns
 * true at the first match and false for a node with no children.
 */
package com.apptimize;

public class MatchingFilter extends Filter {
    private final Criteria criteria;

    public MatchingFilter(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public boolean matches(TargetingNode node) {
        boolean enabled = Config.enabled;
        for (TargetingNode child : node.getChildren()) {
            if (child.matches(this.criteria)) {
                return true;
            }

            if (enabled) {
                break;
            }
        }

        return false;
    }
}
