package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the clients' messages on the hub's own thread and hands each, copied, to the SDK thread.
 */
class HubHandler extends Handler {
    private static final String TAG = HubHandler.class.getSimpleName();

    final ClientMessengerHub hub;

    HubHandler(ClientMessengerHub hub, Looper looper) {
        super(looper);
        this.hub = hub;
    }

    @Override
    public void handleMessage(Message msg) {
        // The copy is needed because the Looper recycles the original once handleMessage returns,
        // before the SDK thread runs.
        TaskDispatcher.execute(new MessageSwitchTask(this, Message.obtain(msg)));
    }

    // a message of a kind the hub does not handle is dropped
    void invalidHandleWarn(Message msg) {
        AppLogger.logWarningTagged(TAG, "unknown message " + msg.what);
    }
}
