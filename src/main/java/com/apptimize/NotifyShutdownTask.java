/*
 * Calls onStateProcessed on the shutdown listeners in the experiment manager's snapshotListeners,
 * reaching the manager through the listener host.
 */
package com.apptimize;

class NotifyShutdownTask extends SdkTask {
    final ListenerHost listenerHost;

    NotifyShutdownTask(ListenerHost listenerHost) {
        this.listenerHost = listenerHost;
    }

    @Override
    public void run() {
        int flags = Flags.bits;
        for (ShutdownListener shutdownListener : listenerHost.experimentManager.snapshotListeners) {
            shutdownListener.onStateProcessed();
            if (flags != 0) {
                return;
            }
        }
    }
}
