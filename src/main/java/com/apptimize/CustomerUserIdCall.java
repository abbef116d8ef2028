package com.apptimize;

final class CustomerUserIdCall extends SdkTask {
    final String val$id;

    CustomerUserIdCall(String id) {
        this.val$id = id;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new CustomerUserIdTask(this));
    }
}
