package com.apptimize;

final class PersisterFlushTask extends SdkTask {

    final SdkContext env;
    final Persister persister;

    PersisterFlushTask(SdkContext env, Persister persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (env.getConnectivity().isConnected()) {
            persister.flush();
        }
    }

}
