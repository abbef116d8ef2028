package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Passes the first variant of each test (its control) and no other.
 */
class ChecklistFilter extends VariantVisitor {
    private final Set<Long> tests = new HashSet<Long>();

    @Override
    public boolean collect(Candidate candidate) {
        // Set.add is true only for a test id not seen yet, so every later variant of that test
        // fails.
        return tests.add(candidate.getTestId());
    }
}
