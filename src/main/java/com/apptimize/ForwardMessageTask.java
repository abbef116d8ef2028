/*
 * Wraps a Message so that running the task forwards it directly to the service client's
 * handleMessage method.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends SdkTask {

    final ServiceClient serviceClient;
    final Message msg;

    ForwardMessageTask(ServiceClient serviceClient, Message msg) {
        this.serviceClient = serviceClient;
        this.msg = msg;
    }

    @Override
    public void run() {
        serviceClient.handleMessage(msg);
    }

}
