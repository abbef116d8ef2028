package com.apptimize;

class FlushTask extends Counter {

    final Flusher flusher;

    FlushTask(Flusher flusher) {
        this.flusher = flusher;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }

}
