package com.apptimize;

import java.util.List;

/**
 * A segment of a test: the users its conditions select, and the variants they are split into.
 */
public class Segment {

    private final String name;
    private final List<Condition> conditions;
    private final List<SegmentVariant> variants;

    Segment(final String name, final List<Condition> conditions, final List<SegmentVariant> variants) {
        this.name = name;
        this.conditions = conditions;
        this.variants = variants;
    }

    public String getName() {
        return name;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public List<SegmentVariant> getVariants() {
        return variants;
    }
}
