/*
 * Pairs an SdkTask with the TaskDispatcher that owns it, plus a done flag that starts false.
 */
package com.apptimize;

class SettingsEntry {
    SdkTask task;
    boolean done;
    final TaskDispatcher owner;

    SettingsEntry(TaskDispatcher taskDispatcher, SdkTask runnable) {
        this.owner = taskDispatcher;
        this.done = false;
        this.task = runnable;
    }
}
