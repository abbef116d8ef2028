/*
 * A task that, when run, passes itself and its listener into a new EnrollmentListenerTask and
 * hands that to TaskDispatcher.
 */
package com.apptimize;

final class EnrollmentListenerCall extends SdkTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;

    EnrollmentListenerCall(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new EnrollmentListenerTask(this));
    }
}
