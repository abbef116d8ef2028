/*
 * Has the task dispatcher run its pending sync tasks on the thread that runs this task.
 */
package com.apptimize;

class DrainSyncTasksTask extends SdkTask {

    final TaskDispatcher taskDispatcher;

    DrainSyncTasksTask(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    @Override
    public void run() {
        taskDispatcher.drainSyncTasks();
    }

}
