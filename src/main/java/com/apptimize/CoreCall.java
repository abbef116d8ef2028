package com.apptimize;

/**
 * A public call that acts on the library's core: it runs on the library's thread, after what was queued before it.
 */
abstract class CoreCall extends SdkTask {
    final String callName;

    CoreCall(final String name) {
        this.callName = name;
    }

    @Override
    public void run() {
        // run only queues; call runs later on the SDK thread, in queue order.
        TaskDispatcher.postToSdkThread(new CoreCallTask(this));
    }

    abstract void call(ApptimizeCore core);
}
