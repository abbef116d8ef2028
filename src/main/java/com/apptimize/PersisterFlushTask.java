package com.apptimize;

final class PersisterFlushTask extends SdkTask {

    final ConfigContext env;
    final Persister persister;

    PersisterFlushTask(ConfigContext env, Persister persister) {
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
