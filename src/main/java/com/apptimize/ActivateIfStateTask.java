/*
 * Activates the shared state machine only when it is idle, doing the check and the activation
 * under the machine's lock so no other synchronized transition can happen between them.
 */
package com.apptimize;

class ActivateIfStateTask extends SdkTask {
    final StateMachine stateMachine;

    ActivateIfStateTask(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override
    public void run() {
        synchronized (this.stateMachine) {
            if (this.stateMachine.state == State.IDLE) {
                this.stateMachine.activate();
            }
        }
    }
}
