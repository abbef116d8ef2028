package com.apptimize;

/**
 * Told when the user enters a variant of an experiment and when the user leaves one.
 */
public interface ExperimentListener {

    void onEnrolled(Candidate candidate);

    void onUnenrolled(Candidate candidate, Apptimize.UnenrollmentReason reason);
}
