/*
 * Adapts ExperimentListener callbacks to an ExperimentManager, forwarding each enrollment and
 * unenrollment event, with its candidate and reason, unchanged to the matching notify method.
 */
package com.apptimize;

class ExperimentListenerBridge implements ExperimentListener
{
    final ExperimentManager experimentManager;

    ExperimentListenerBridge( ExperimentManager experimentManager )
    {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onEnrolled( Candidate which )
    {
        experimentManager.notifyEnrolled( which );
    }

    @Override
    public void onUnenrolled( Candidate which, Apptimize.UnenrollmentReason reason )
    {
        experimentManager.notifyUnenrolled( which, reason );
    }
}
