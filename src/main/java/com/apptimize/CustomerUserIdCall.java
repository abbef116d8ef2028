/*
 * Holds a customer user id and, when run, executes a CustomerUserIdTask built from this call
 * through the dispatcher.
 */
package com.apptimize;

final class CustomerUserIdCall extends SdkTask {
    final String id;

    CustomerUserIdCall(String id) {
        this.id = id;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new CustomerUserIdTask(this));
    }
}
