/*
 * Task that holds an SdkContext and whose run does nothing.
 */
package com.apptimize;

class NoOpTask2 extends SdkTask {
    final SdkContext sdkContext;

    NoOpTask2(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void run() {
    }
}
