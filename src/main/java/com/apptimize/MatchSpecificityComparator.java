/*
 * Orders rule nodes ascending by the Integer each one maps to in matchSpecificities. Lower mapped
 * values sort first.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class MatchSpecificityComparator implements Comparator<RuleNode> {
    final Map matchSpecificities;

    final RuleTree ruleTree;

    MatchSpecificityComparator(RuleTree ruleTree, Map matchSpecificities) {
        this.ruleTree = ruleTree;
        this.matchSpecificities = matchSpecificities;
    }

    @Override
    public int compare(RuleNode first, RuleNode second) {
        // Both nodes must be keys of the map, since a missing key unboxes null and compare throws.
        return ((Integer) this.matchSpecificities.get(first)).compareTo((Integer) this.matchSpecificities.get(second));
    }
}
