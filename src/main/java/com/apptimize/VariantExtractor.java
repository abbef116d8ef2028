/*
 * Fills caller-owned maps from the candidates it visits. One map holds each keyed variable by its
 * key, the other the id of the variant that gave it.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Records the control (first) variant of each test whose conditions the user meets: its variables are the
 * defaults, by key, with the id of the variant.
 */
class VariantExtractor extends VariantVisitor {
    final Map<String, KeyedVariable> variables;
    final Map<String, Long> variableIds;
    final List<ConfigEntry> actions;
    final SdkContext context;
    private ChecklistFilter checklist;
    private SessionState conditions;

    VariantExtractor(Map<String, KeyedVariable> variables, Map<String, Long> variableIds, List<ConfigEntry> actions,
                     SdkContext context) {
        this.variables = variables;
        this.variableIds = variableIds;
        this.actions = actions;
        this.context = context;
    }

    @Override
    public boolean collect(Candidate candidate) {
        // setConditions must have been called before collect. When the conditions are not enabled,
        // the candidate still passes, but nothing is recorded from it.
        if (!conditions.isEnabled()) {
            return true;
        }
        for (BuildFlags effect : candidate.getEffects()) {
            if (effect instanceof KeyedVariable) {
                // Both maps take the same key. A later candidate with a variable of the same key
                // replaces the earlier entry in each map.
                variables.put(((KeyedVariable) effect).getKey(), (KeyedVariable) effect);
                variableIds.put(((KeyedVariable) effect).getKey(), candidate.getVariantId());
            }
        }
        return true;
    }

    /**
     * Returns its argument, so the assignment can sit inside an expression.
     */
    static ChecklistFilter setChecklist(VariantExtractor extractor, ChecklistFilter checklist) {
        extractor.checklist = checklist;
        return checklist;
    }

    static SessionState setConditions(VariantExtractor extractor, SessionState conditions) {
        extractor.conditions = conditions;
        return conditions;
    }
}
