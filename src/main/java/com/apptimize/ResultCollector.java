/*
 * Writes into the maps, set and list the caller passes in, so results land in the caller's
 * collections; collect returns true for every candidate, so the visit never stops here.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records each variant the user is put in: its result by id, its id among the enrolled ones, its variables
 * by key (with the id that set them) and its visual changes in order.
 */
class ResultCollector extends VariantVisitor {
    final Map<Long, ExperimentResult> previous;
    final Map<Long, ExperimentResult> results;
    final Set<Long> ids;
    final Map<String, KeyedVariable> variables;
    final Map<String, Long> variableIds;
    final List<ConfigEntry> actions;
    final SdkContext context;
    private VariableUpdateFilter variableFilter;
    private EnabledEvaluator enabled;

    ResultCollector(Map<Long, ExperimentResult> previous, Map<Long, ExperimentResult> results, Set<Long> ids,
                    Map<String, KeyedVariable> variables, Map<String, Long> variableIds, List<ConfigEntry> actions,
                    SdkContext context) {
        this.previous = previous;
        this.results = results;
        this.ids = ids;
        this.variables = variables;
        this.variableIds = variableIds;
        this.actions = actions;
        this.context = context;
    }

    @Override
    public boolean collect(Candidate candidate) {
        // A variant already in previous keeps its earlier result; only a variant new since then
        // gets a fresh result with Origin.DEFAULT.
        final ExperimentResult earlier = previous.get(candidate.getVariantId());
        results.put(candidate.getVariantId(), earlier != null ? earlier : new ExperimentResult(candidate, Origin.DEFAULT));
        // ids is a set, so a variant seen twice is recorded once.
        ids.add(candidate.getVariantId());
        for (BuildFlags effect : candidate.getEffects()) {
            if (effect instanceof KeyedVariable) {
                // A later candidate with the same key replaces both the variable and its id:
                // variants 1 then 2 that both set "color" leave variableIds mapping "color" to 2.
                variables.put(((KeyedVariable) effect).getKey(), (KeyedVariable) effect);
                variableIds.put(((KeyedVariable) effect).getKey(), candidate.getVariantId());
            } else {
                // Any other effect appends its entries to actions, in visit order.
                effect.collectEntries(actions);
            }
        }
        return true;
    }

    /**
     * Stores the filter and returns it, so the call can sit inside an expression.
     */
    static VariableUpdateFilter setVariableFilter(ResultCollector collector, VariableUpdateFilter filter) {
        collector.variableFilter = filter;
        return filter;
    }

    static EnabledEvaluator setEvaluator(ResultCollector collector, EnabledEvaluator enabled) {
        collector.enabled = enabled;
        return enabled;
    }
}
