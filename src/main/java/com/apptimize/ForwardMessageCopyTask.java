/*
 * Holds a Message and, when run, passes it unchanged to the service client's handleMessage on the
 * running thread.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageCopyTask extends SdkTask {

    final ServiceClient serviceClient;
    final Message msg;

    ForwardMessageCopyTask(ServiceClient serviceClient, Message msg) {
        this.serviceClient = serviceClient;
        this.msg = msg;
    }

    @Override
    public void run() {
        serviceClient.handleMessage(msg);
    }

}
