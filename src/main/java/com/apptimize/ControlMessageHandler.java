package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the hub's messages in a client process and hands each, copied, to the SDK thread.
 */
class ControlMessageHandler extends Handler {
    private static final String TAG = ControlMessageHandler.class.getSimpleName();

    final ServiceClient serviceClient;

    ControlMessageHandler(ServiceClient serviceClient, Looper looper) {
        // Messages arrive on this looper's thread and only then move to the SDK thread.
        super(looper);
        this.serviceClient = serviceClient;
    }

    @Override
    public void handleMessage(Message msg) {
        // Copied because the looper recycles msg once handleMessage returns, before the SDK thread
        // reads it.
        TaskDispatcher.execute(new ControlMessageTask(this, Message.obtain(msg)));
    }

    // a message of a kind the client does not handle is dropped
    void invalidHandleWarn(Message msg) {
        AppLogger.logWarningTagged(TAG, "unknown message " + msg.what);
    }
}
