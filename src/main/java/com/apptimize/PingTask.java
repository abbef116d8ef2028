package com.apptimize;

/**
 * Sends the keep-alive ping of the dashboard connection.
 */
class PingTask extends SdkTask {
    final ScheduledTask scheduledTask;

    PingTask(ScheduledTask scheduledTask) {
        this.scheduledTask = scheduledTask;
    }

    @Override
    public void run() {
        // Delegates to the state machine of the owning scheduled task.
        scheduledTask.stateMachine.ping();
    }
}
