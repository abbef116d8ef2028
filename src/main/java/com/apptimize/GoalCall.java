/*
 * Holds a goal name and, when run, posts a GoalTask built from this call to the SDK thread.
 */
package com.apptimize;

final class GoalCall extends SdkTask {
    final String goalName;

    GoalCall(String goalName) {
        this.goalName = goalName;
    }

    @Override
    public void run() {
        TaskDispatcher.postToSdkThread(new GoalTask(this));
    }
}
