package com.apptimize;

class ActivateIfStateTask extends SdkTask {
    final StateMachine pingTimer;

    ActivateIfStateTask(StateMachine pingTimer) {
        this.pingTimer = pingTimer;
    }

    @Override
    public void run() {
        synchronized (this.pingTimer) {
            if (this.pingTimer.state == State.IDLE) {
                this.pingTimer.activate();
            }
        }
    }
}
