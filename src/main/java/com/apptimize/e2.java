package com.apptimize;

final class e2 extends SdkTask {
    final String val$id;

    e2(String id) {
        this.val$id = id;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new CustomerUserIdTask(this));
    }
}
