/*
 * A TimerTask that, each time it runs, hands a new PingTask to ThreadScheduler for StateMachine's
 * shared executor.
 */
package com.apptimize;

import java.util.TimerTask;

class ScheduledTask extends TimerTask {
    final StateMachine stateMachine;

    ScheduledTask(StateMachine machine) {
        super();
        this.stateMachine = machine;
    }

    @Override
    public void run() {
        ThreadScheduler.execute(StateMachine.executor, new PingTask(this));
    }
}
