package com.apptimize;

/**
 * The filtering visitor in front of a {@link KeyCollector}.
 */
class FilteredKeyVisitor extends FilteringVisitor {

    FilteredKeyVisitor(VariantVisitor target) {
        super(target);
    }
}
