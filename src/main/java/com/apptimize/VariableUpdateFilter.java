package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes a candidate only when none of its variables is set by another test passed before: the first test
 * that sets a variable wins.
 */
class VariableUpdateFilter extends VariantVisitor {
    private final Map<String, Long> testByKey = new HashMap<String, Long>();

    @Override
    public boolean collect(Candidate candidate) {
        // Every variable is checked before any is claimed, so a rejected candidate claims no key.
        for (BuildFlags effect : candidate.getEffects()) {
            if (effect instanceof KeyedVariable) {
                final Long test = testByKey.get(((KeyedVariable) effect).getKey());
                // A later candidate of the same test still passes.
                if (test != null && !test.equals(candidate.getTestId())) {
                    return false;
                }
            }
        }
        for (BuildFlags effect : candidate.getEffects()) {
            if (effect instanceof KeyedVariable) {
                // Example: test 1 claims key a; a test 2 setting a and b is dropped, and b stays
                // free for another test.
                testByKey.put(((KeyedVariable) effect).getKey(), candidate.getTestId());
            }
        }
        return true;
    }
}
