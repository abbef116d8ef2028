package com.apptimize;

final class GoalCall extends SdkTask {
    final String val$goalName;

    GoalCall(String goalName) {
        this.val$goalName = goalName;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new GoalTask(this));
    }
}
