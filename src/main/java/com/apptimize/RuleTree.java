package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used for building up and filtering the Rule-tree. At its core it is a list of RuleNodes
 * (optionally associated with weights).
 *
 * By using filter(attribute, ctx), the tree is expanded one level and the children are ranked
 * by the given attribute, dropping nodes that do not match.
 */
public class RuleTree {
    private List<RuleNode> rules;
    private Map<RuleNode, Integer> weights;
    private int depth;

    private RuleTree(List<RuleNode> rules, Map<RuleNode, Integer> weights) {
        this.rules = rules;
        this.weights = weights;
        this.depth = 0;
    }

    private RuleTree(List<RuleNode> rules) {
        this(rules, null);
    }

    public static RuleTree empty() {
        return new RuleTree(new ArrayList<RuleNode>());
    }

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    public Integer firstScore() {
        if (isEmpty()) {
            return null;
        } else {
            return rules.get(0).getScore();
        }
    }

    public List<DebugFlags> getMatches() {
        List<DebugFlags> result = new ArrayList<>();
        for (RuleNode r : rules) {
            result.addAll(r.getValues());
        }
        return result;
    }

    private <T extends DebugFlags> List<T> filterByType(Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        for (DebugFlags v : getMatches()) {
            if (clazz.isInstance(v)) {
                result.add(clazz.cast(v));
            }
        }
        return result;
    }

    public List<ExperimentRule> getExperimentRules() {
        return filterByType(ExperimentRule.class);
    }

    public List<BaseEntry> getBaseEntries() {
        return filterByType(BaseEntry.class);
    }

    /**
     * Inserts the given path of RuleNodes into the tree. Filters down the path from root
     * and inserts the first possible node off the relevant RuleNode tree.
     */
    final void insertPath(List<PathStep> attrs, List<DebugFlags> values, int startFrom, int score) {

        PathStep a = attrs.get(startFrom);
        for (RuleNode r : rules) {
            if (r.getAttribute().equals(a)) {
                r.insertPath(attrs, values, startFrom + 1, score);
                return;
            }
        }
        List<PathStep> rest = attrs.subList(startFrom + 1, attrs.size());
        rules.add(RuleNode.create(rest, values, a, score));
    }

    private void insertPath(List<PathStep> attrs, List<DebugFlags> values, int score) {
        insertPath(attrs, values, 0, score);
    }

    /**
     * Keeps only the rules that still match at the given level.
     * @return
     *  `true` if any rule was kept, `false` otherwise
     */
    private boolean retainMatching(int level) {
        List<RuleNode> result = new ArrayList<>();
        boolean found = false;
        for (RuleNode r : rules) {
            if (r.retainMatching(level)) {
                result.add(r);
                found = true;
            }
        }
        this.rules = result;
        return found;
    }

    public void addEntries(List<ConfigEntry> entries) {
        depth++;
        for (ConfigEntry v : entries) {
            // an entry whose path was not found in its JSON changes no view
            if (!v.attributes.isEmpty()) {
                insertPath(v.attributes, v.values, depth);
            }
        }
        retainMatching(depth);
    }

    public RuleTree rankBy(PathStep attribute, PropertyResolver ctx) {
        List<RuleNode> newRules = new ArrayList<>();
        Map<RuleNode, Integer> newWeights = new HashMap<>();
        if (!rules.isEmpty()) {
            for (RuleNode r : rules) {
                int baseWeight = 0;
                if (weights != null) {
                    baseWeight = weights.get(r);
                }
                int weight = r.getAttribute().matchScore(attribute, ctx);
                if (weight >= 0) {
                    newRules.add(r);
                    newWeights.put(r, baseWeight + weight);
                }
            }

            Collections.sort(newRules, new MatchSpecificityComparator(this, newWeights));
        }
        return new RuleTree(newRules, newWeights);
    }

    private RuleTree expand() {
        List<RuleNode> newRules = new ArrayList<>();
        Map<RuleNode, Integer> newWeights = new HashMap<>();
        if (!rules.isEmpty()) {
            for (RuleNode r : rules) {
                for (RuleNode child : r.getChildren().rules) {
                    newRules.add(child);
                    newWeights.put(child, weights == null ? 0 : weights.get(r));
                }
            }
        }
        return new RuleTree(newRules, newWeights);
    }

    public RuleTree filter(PathStep attribute, PropertyResolver ctx) {
        return expand().rankBy(attribute, ctx);
    }

    static boolean retainMatchingIn(RuleTree tree, int level) {
        return tree.retainMatching(level);
    }

}
