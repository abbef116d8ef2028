package com.apptimize;

class SettingsEntry {
    SdkTask task;
    boolean enabled;
    final TaskDispatcher owner;

    SettingsEntry(TaskDispatcher taskDispatcher, SdkTask runnable) {
        this.owner = taskDispatcher;
        this.enabled = false;
        this.task = runnable;
    }
}
