package com.apptimize;

class DrainSyncTasksTask extends Counter {

    final TaskDispatcher taskDispatcher;

    DrainSyncTasksTask(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    @Override
    public void run() {
        taskDispatcher.drainSyncTasks();
    }

}
