/*
 * Bundles one variant's identity, its test's key, name, label and start time, its effects and its
 * segment name, and implements Targetable by passing through the segment's conditions and the
 * audience's rules. All fields are final and set once by the constructor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A variant of an experiment as a user can be enrolled in it: the test and variant it is, the effects it has and
 * the segment and audience conditions under which it applies.
 */
public class Candidate implements Targetable {

    private final ExperimentDefaults segment;
    private final ExperimentRuleSet audience;
    private final long variantId;
    /**
     * Boxed, like the start time, so it may be null, while the variant id is a primitive and
     * always set.
     */
    private final Long testId;
    private final String testKey;
    private final String testName;
    private final String variantName;
    private final List<BuildFlags> effects;
    private final Long startTime;
    private final int variantIndex;
    private final String testLabel;
    private final String segmentName;

    public Candidate(final ExperimentDefaults segment, final ExperimentRuleSet audience, final long variantId,
            final Long testId, final String testKey, final String testName, final String variantName,
            final List<BuildFlags> effects, final Long startTime, final int variantIndex, final String testLabel,
            final String segmentName) {
        this.segment = segment;
        this.audience = audience;
        this.variantId = variantId;
        this.testId = testId;
        this.testKey = testKey;
        this.testName = testName;
        this.variantName = variantName;
        // Wraps the given list in a read-only view: callers cannot change it through getEffects,
        // but the view still shows later changes to the list passed in, and a null list throws
        // NullPointerException here.
        this.effects = Collections.unmodifiableList(effects);
        this.startTime = startTime;
        this.variantIndex = variantIndex;
        this.testLabel = testLabel;
        this.segmentName = segmentName;
    }

    @Override
    public List<Condition> getSegmentConditions() {
        // Each call asks the segment again, so the result is whatever it returns now, not a copy
        // taken at construction.
        return segment.getConditions();
    }

    @Override
    public List<Condition> getAudienceConditions() {
        return audience.getRules();
    }

    public long getVariantId() {
        return variantId;
    }

    public Long getTestId() {
        return testId;
    }

    public String getTestKey() {
        return testKey;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestLabel() {
        return testLabel;
    }

    public String getVariantName() {
        return variantName;
    }

    public List<BuildFlags> getEffects() {
        return effects;
    }

    public Long getStartTime() {
        return startTime;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public String getSegmentName() {
        return segmentName;
    }
}
