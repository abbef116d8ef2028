package com.apptimize;

/**
 * The variant a user was put in, and where that was decided.
 */
class ExperimentResult {

    final Candidate candidate;
    final Origin origin;

    ExperimentResult(final Candidate candidate, final Origin origin) {
        this.candidate = candidate;
        this.origin = origin;
    }
}
