/*
 * When run, passes the candidate's test name, variant name and the enrolling flag to the
 * listener's onExperimentRun; all four fields are fixed at construction.
 */
package com.apptimize;

class NotifyExperimentRunTask extends SdkTask {
    final ExperimentManager experimentManager;
    final Apptimize.OnExperimentRunListener listener;
    final Candidate candidate;
    final boolean enrolling;

    NotifyExperimentRunTask(ExperimentManager experimentManager, Apptimize.OnExperimentRunListener listener,
                            Candidate candidate, boolean enrolling) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.candidate = candidate;
        this.enrolling = enrolling;
    }

    @Override
    public void run() {
        // The candidate's names are read when the task runs, not when it is made.
        this.listener.onExperimentRun(this.candidate.getTestName(), this.candidate.getVariantName(), this.enrolling);
    }
}
