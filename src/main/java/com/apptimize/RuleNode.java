package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link RuleTree}: the view attribute it matches, the subtree below it, the values of the rules
 * that end at it and the round of entries that last reached it.
 */
class RuleNode {

    private final PathStep attribute;
    private final RuleTree children;
    private List<DebugFlags> values;
    private int score;

    private RuleNode(final PathStep attribute, final int score) {
        this.attribute = attribute;
        this.children = RuleTree.empty();
        this.values = new ArrayList<DebugFlags>();
        this.score = score;
    }

    static RuleNode create(final List<PathStep> rest, final List<DebugFlags> values, final PathStep attribute,
            final int score) {
        final RuleNode node = new RuleNode(attribute, score);
        node.insertPath(rest, values, 0, score);
        return node;
    }

    /**
     * Inserts the rest of a path below this node; the values go to the node where the path ends.
     */
    void insertPath(final List<PathStep> attrs, final List<DebugFlags> values, final int startFrom, final int score) {
        this.score = score;
        if (startFrom == attrs.size()) {
            this.values = values;
        } else {
            children.insertPath(attrs, values, startFrom, score);
        }
    }

    /**
     * Drops the subtrees that the given round did not reach; true when it reached this node.
     */
    boolean retainMatching(final int level) {
        RuleTree.retainMatchingIn(children, level);
        return score == level;
    }

    Integer getScore() {
        return score;
    }

    List<DebugFlags> getValues() {
        return values;
    }

    PathStep getAttribute() {
        return attribute;
    }

    RuleTree getChildren() {
        return children;
    }
}
