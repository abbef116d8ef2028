/*
 * Holds a name and two timestamps, one from the main process and one local, and hands the task
 * itself to a ChecksumCompareCallback run through SafeRunner under the service client's tag.
 */
package com.apptimize;

class ChecksumCompareTask extends SdkTask {

    final ServiceClient serviceClient;
    final String name;
    final long mainProcessTimestamp;
    final long localTimestamp;

    ChecksumCompareTask(ServiceClient serviceClient, String name, long mainProcessTimestamp, long localTimestamp) {
        this.serviceClient = serviceClient;
        this.name = name;
        this.mainProcessTimestamp = mainProcessTimestamp;
        this.localTimestamp = localTimestamp;
    }

    @Override
    public void run() {
        // The callback gets this task object itself, not copies of its fields.
        SafeRunner.execute(ServiceClient.TAG, new ChecksumCompareCallback(this));
    }

}
