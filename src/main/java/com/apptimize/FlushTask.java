/*
 * Runs the persistent store's saveAll on whichever thread executes this task.
 */
package com.apptimize;

class FlushTask extends SdkTask {
    final PersistentStore persistentStore;

    FlushTask(PersistentStore persistentStore) {
        this.persistentStore = persistentStore;
    }

    @Override
    public void run() {
        this.persistentStore.saveAll();
    }
}
