package com.apptimize;

final class e3 extends SdkTask {
    final String val$goalName;

    e3(String goalName) {
        this.val$goalName = goalName;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new GoalTask(this));
    }
}
