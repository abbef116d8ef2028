package com.apptimize;

class SettingsEntry {
    SdkTask config;
    boolean enabled;
    final TaskDispatcher owner;

    SettingsEntry(TaskDispatcher taskDispatcher, SdkTask runnable) {
        this.owner = taskDispatcher;
        this.enabled = false;
        this.config = runnable;
    }
}
