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
        if (task.msgChecksum != task.myChecksum) {
            AppLogger.logWarningTagged(ServiceClient.TAG, task.name + " is at " + task.myChecksum
                    + " here and at " + task.msgChecksum + " in the main process");
        }
    }
}
