/*
 * Keeps one Message and hands it, as is, to the service client's handleMessage whenever the task
 * is run.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageOnceTask extends SdkTask {

    final ServiceClient serviceClient;
    final Message msg;

    ForwardMessageOnceTask(ServiceClient serviceClient, Message msg) {
        this.serviceClient = serviceClient;
        this.msg = msg;
    }

    @Override
    public void run() {
        serviceClient.handleMessage(msg);
    }

}
