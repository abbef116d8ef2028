package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a candidate on to its target when all its filters pass it. The filters see every candidate first.
 */
class FilteringVisitor extends VariantVisitor {
    final VariantVisitor target;
    final List<VariantVisitor> filters = new ArrayList<VariantVisitor>();

    FilteringVisitor(VariantVisitor target) {
        this.target = target;
    }

    FilteringVisitor addFilter(VariantVisitor filter) {
        filters.add(filter);
        return this;
    }

    boolean passes(Candidate candidate) {
        boolean passes = true;
        for (VariantVisitor filter : filters) {
            passes &= filter.collect(candidate);
        }
        return passes;
    }

    @Override
    public boolean collect(Candidate candidate) {
        if (passes(candidate)) {
            target.collect(candidate);
        }
        return true;
    }

    @Override
    public void done() {
        target.done();
    }
}
