/*
 * Holds an immutable snapshot of one test enrollment: the test's names, key, label and id, its
 * start and enrollment dates, the enrolled variant's name, id and index, the exposure count, both
 * user ids and whether the user participated. The constructor stores every argument as given, with
 * no checks, and only the test name, variant name and participation flag have getters here.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the library knows about one test and the variant this user is in; handed to the app's listeners.
 */
public class ApptimizeTestInfo {

    private final String testName;
    private final String testKey;
    private final String testLabel;
    private final String enrolledVariantName;
    /**
     * Boxed, like the variant id and the exposure count, so each of these may be null; the variant
     * index and the participation flag are primitives and always hold a value.
     */
    private final Long testId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean participated;
    private final Long enrolledVariantId;
    private final int enrolledVariantIndex;
    private final Integer exposures;
    private final String customerUserId;
    private final String anonymousUserId;

    public ApptimizeTestInfo(final String testName, final String testKey, final String testLabel,
                             final String enrolledVariantName, final Long testId, final Date testStartedDate,
                             final Date testEnrolledDate, final boolean participated, final Long enrolledVariantId,
                             final int enrolledVariantIndex, final Integer exposures, final String customerUserId,
                             final String anonymousUserId) {
        this.testName = testName;
        this.testKey = testKey;
        this.testLabel = testLabel;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.enrolledVariantId = enrolledVariantId;
        this.enrolledVariantIndex = enrolledVariantIndex;
        this.exposures = exposures;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public boolean userHasParticipated() {
        return participated;
    }
}
