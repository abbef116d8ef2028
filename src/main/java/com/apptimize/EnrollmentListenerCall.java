package com.apptimize;

final class EnrollmentListenerCall extends SdkTask {
    final Apptimize.OnTestEnrollmentChangedListener val$l;

    EnrollmentListenerCall(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.val$l = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new EnrollmentListenerTask(this));
    }
}
