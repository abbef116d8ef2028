package com.apptimize;

final class PersisterFlushTask extends SdkTask {

    final SdkContext env;
    final ConfigLoader2 persister;

    PersisterFlushTask(SdkContext env, ConfigLoader2 persister) {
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
