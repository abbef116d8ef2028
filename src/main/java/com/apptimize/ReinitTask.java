/*
 * Makes sure the event queue has its handler, then has the queue run loadState.
 */
package com.apptimize;

class ReinitTask extends SdkTask {

    final EventQueue eventQueue;

    ReinitTask(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    @Override
    public void run() {
        eventQueue.ensureHandler();
        eventQueue.loadState();
    }

}
