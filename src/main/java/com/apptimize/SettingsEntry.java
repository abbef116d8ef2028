package com.apptimize;

class SettingsEntry {
    Counter config;
    boolean enabled;
    final TaskDispatcher owner;

    SettingsEntry(TaskDispatcher taskDispatcher, Counter runnable) {
        this.owner = taskDispatcher;
        this.enabled = false;
        this.config = runnable;
    }
}
