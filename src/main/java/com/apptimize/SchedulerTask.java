/*
 * When run, schedules an ActivityCreateCallback on the ActivityHub. That callback later passes its
 * activity to attachActivity on this task's sink.
 */
package com.apptimize;

class SchedulerTask extends SdkTask {

    final ActivityHub scheduler;

    final SessionSink sink;

    SchedulerTask(SessionSink sink, ActivityHub scheduler) {
        this.sink = sink;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.schedule(new ActivityCreateCallback(this));
    }
}
