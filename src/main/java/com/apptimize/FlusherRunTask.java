package com.apptimize;

class FlusherRunTask extends SdkTask {

    final Flusher flusher;

    FlusherRunTask(Flusher flusher) {
        this.flusher = flusher;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }

}
