package com.apptimize;

/**
 * Compares the main process's timestamp of a shared object with this process's; a difference is logged.
 */
class ChecksumCompareCallback extends SdkTask {
    final ChecksumCompareTask task;

    ChecksumCompareCallback(ChecksumCompareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Any difference, earlier or later, is only logged; this task changes nothing.
        if (task.mainProcessTimestamp != task.localTimestamp) {
            AppLogger.logWarningTagged(ServiceClient.TAG, task.name + " is at " + task.localTimestamp
                    + " here and at " + task.mainProcessTimestamp + " in the main process");
        }
    }
}
