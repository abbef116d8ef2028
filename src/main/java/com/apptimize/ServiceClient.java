package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus's link to the main process in every other process of the app: it binds {@link ApptimizeService},
 * registers with the hub there, sends it this process's calls and applies the main process's state it receives.
 */
class ServiceClient extends MessengerHandler {
    static final String TAG = ServiceClient.class.getSimpleName();

    // the bundle keys are the hub's
    private static final String[] KEYS = ClientMessengerHub.STRINGS;

    private final Settings bus;
    private final Context context;
    private final int myPid;
    private final List<Message> pending = new ArrayList<Message>();
    private Messenger localMessenger = null;
    private boolean registered = false;

    // the hub's messenger while the service is bound
    Messenger messenger = null;
    boolean disabled = false;
    SessionManager manager = null;

    ServiceClient(Settings bus, Context context) {
        this.bus = bus;
        this.context = context;
        myPid = android.os.Process.myPid();
    }

    void bind() {
        context.bindService(new Intent(context, ApptimizeService.class), new MessengerServiceConnection(this),
                Context.BIND_AUTO_CREATE);
    }

    @Override
    Messenger getMessenger() {
        if (localMessenger == null) {
            localMessenger = new Messenger(new ControlMessageHandler(this, LooperThread.startAndAwaitLooper().getLooper()));
        }
        return localMessenger;
    }

    // the hub's clients are told by the hub itself
    @Override
    void notifyClients(String proxyClass, long timestamp) {
    }

    @Override
    void handleRequest(Message msg) {
        msg.what = 2;
        msg.getData().putInt(KEYS[6], myPid);
        TaskDispatcher.execute(new ForwardMessageTask(this, msg));
    }

    @Override
    void handleBroadcast(Message msg) {
        msg.what = 3;
        TaskDispatcher.execute(new ForwardMessageCopyTask(this, msg));
    }

    // sends a message to the hub, or keeps it until the hub has acknowledged this client
    void handleMessage(Message msg) {
        if (disabled) {
            return;
        }
        if (messenger == null || !registered) {
            pending.add(msg);
            return;
        }
        msg.replyTo = getMessenger();
        send(msg);
    }

    void onServiceBound() {
        Bundle data = new Bundle();
        data.putInt(KEYS[12], myPid);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        msg.replyTo = getMessenger();
        send(msg);
    }

    void onServiceLost() {
        messenger = null;
        registered = false;
    }

    // the hub acknowledged the registration: what waited for it goes out now
    void onRegistered() {
        registered = true;
        for (Message msg : pending) {
            TaskDispatcher.execute(new ForwardMessageOnceTask(this, msg));
        }
        pending.clear();
    }

    // the main process changed a shared object: compare its timestamp with this process's
    void handleNotify(Message msg) {
        Bundle data = msg.getData();
        String proxyClass = data.getString(KEYS[11]);
        long timestamp = data.getLong(KEYS[10]);
        MethodBinding invoker = bus.getInvoker(proxyClass);
        TaskDispatcher.execute(new ChecksumCompareTask(this, proxyClass, timestamp, invoker.getTarget().getTimestamp()));
    }

    // the main process's call, applied to this process's object of that name
    void handleSync(Message msg) {
        Bundle data = msg.getData();
        String proxyClass = data.getString(KEYS[9]);
        String method = data.getString(KEYS[8]);
        long timestamp = data.getLong(KEYS[3]);
        Object[] args = (Object[]) data.getSerializable(KEYS[2]);
        bus.dispatchLocal(proxyClass, method, timestamp, args);
    }

    private void send(Message msg) {
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            AppLogger.logErrorTaggedWithThrowable(TAG, "the hub is gone", e);
        }
    }
}
