/*
 * Flushes the metadata loader only while settings report enabled; when they are disabled, running
 * the task has no effect.
 */
package com.apptimize;

final class PersisterFlushTask extends SdkTask {

    final SdkContext env;
    final MetadataLoader persister;

    PersisterFlushTask(SdkContext env, MetadataLoader persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (env.getSettings().isEnabled()) {
            persister.flush();
        }
    }

}
