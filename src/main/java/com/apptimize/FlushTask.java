package com.apptimize;

class FlushTask extends SdkTask {

    final Flusher flusher;

    FlushTask(Flusher flusher) {
        this.flusher = flusher;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }

}
