/*
 * Runs ClientMessengerHub and a simulated second-process client in one JVM: the shadow application
 * answers bindService for ApptimizeService with the hub's messenger binder, and the client is a
 * messenger on its own HandlerThread that copies every reply into a blocking queue. send() always
 * sets replyTo to the client, so each reply lands in that queue, and next() waits up to five
 * seconds for it. Tests drive the hub with message codes and check the reply sequences: a
 * registration gets a 4, then a 2 carrying the broadcast state, or a 5 if the hub was stopped.
 * They also check that only one process is active at a time and that a real ServiceClient ends up
 * disabled.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The main process's hub and a second process's client, in one JVM: the client binds to the hub's messenger. */
@RunWith(RobolectricTestRunner.class)
public class MessengerHubTest {

    /**
     * Filled on the client thread and drained on the test thread, so it must be a concurrent
     * queue.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private Application app;
    private ClientMessengerHub hub;
    private Messenger hubMessenger;
    private Messenger client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        hub = new ClientMessengerHub(new Settings(true), app, new EventRecorder());
        // what the service hands out to a process that binds it
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApptimizeService.class), hub.getMessenger().getBinder());
        HandlerThread thread = new HandlerThread("client");
        thread.start();
        // Replies are handled on the client's own thread, so they arrive while the test thread
        // blocks in next() without idling the main looper.
        client = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is queued
                // instead of the original.
                received.add(Message.obtain(msg));
            }
        });
    }

    // binds as another process does and keeps the hub's messenger
    private Messenger bind() {
        // A one-element array lets the anonymous connection hand the binder back to this method.
        final Messenger[] bound = new Messenger[1];
        app.bindService(new Intent(app, ApptimizeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = new Messenger(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper; without this idle, bound[0] would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    private void send(Messenger to, int what, int arg1, Bundle data) throws Exception {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        // The hub answers through replyTo, so every message sent here reaches the received queue.
        msg.replyTo = client;
        if (data != null) {
            msg.setData(data);
        }
        to.send(msg);
    }

    private Message next() throws InterruptedException {
        // Returns null after five seconds, so a missing reply fails the caller's next assertion.
        return received.poll(5, TimeUnit.SECONDS);
    }

    private Bundle state() {
        Bundle data = new Bundle();
        data.putString(ClientMessengerHub.STRINGS[9], "main-state");
        return data;
    }

    @Test
    public void secondProcessRegistersAndReceivesTheMainState() throws Exception {
        Message broadcast = Message.obtain();
        broadcast.setData(state());
        // Gives the hub a state before any client registers, so registration can be answered with
        // it.
        hub.handleBroadcast(broadcast);

        send(bind(), 1, 0, new Bundle());

        assertEquals(4, next().what);
        Message sync = next();
        assertEquals(2, sync.what);
        assertEquals("main-state", sync.getData().getString(ClientMessengerHub.STRINGS[9]));
        // After the two replies, nothing more arrives within 200 ms.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unknownMessageIsRefused() throws Exception {
        // An unknown code gets no reply, only a warning log, which may appear later; the loop
        // rescans the logs every 20 ms for up to five seconds.
        send(bind(), 42, 0, null);
        long until = System.currentTimeMillis() + 5000;
        boolean warned = false;
        while (!warned && System.currentTimeMillis() < until) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The |= keeps warned true once any matching warning has been seen.
                warned |= item.type == Log.WARN && item.msg.contains("unknown message 42");
            }
            Thread.sleep(20);
        }
        assertTrue(warned);
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void oneProcessAtATimeIsActive() throws Exception {
        Messenger to = bind();
        // Traced by the replies: 7 asks first and gets arg1 1; 8 asking while 7 holds gets 0; 7
        // asking again still gets 1.
        send(to, 4, 7, null);
        assertEquals(1, next().arg1);
        send(to, 4, 8, null);
        assertEquals(0, next().arg1);
        send(to, 4, 7, null);
        assertEquals(1, next().arg1);
        // After code 5 from 7, the request from 8 is answered with code 3 and arg1 1.
        send(to, 5, 7, null);
        send(to, 4, 8, null);
        Message reply = next();
        assertEquals(3, reply.what);
        assertEquals(1, reply.arg1);
    }

    @Test
    public void clientRegisteringAfterStopIsStoppedWithoutState() throws Exception {
        Message broadcast = Message.obtain();
        broadcast.setData(state());
        hub.handleBroadcast(broadcast);
        // With the hub stopped, a later registration gets 4 then 5, and the stored state is not
        // sent.
        hub.stop();

        send(bind(), 1, 0, new Bundle());

        assertEquals(4, next().what);
        assertEquals(5, next().what);
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void serviceClientBindsRegistersAndIsStoppedByTheHub() throws Exception {
        hub.stop();
        // A real client, bound through the same shadowed service, must see the hub's binder and
        // then be disabled by the stopped hub.
        ServiceClient serviceClient = new ServiceClient(new Settings(false), app);
        serviceClient.bind();
        // Delivers the bind callback that sets serviceClient.messenger.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(hub.getMessenger().getBinder(), serviceClient.messenger.getBinder());

        long until = System.currentTimeMillis() + 5000;
        // disabled is set when the hub's reply is handled, asynchronously, so the test polls it
        // for up to five seconds.
        while (!serviceClient.disabled && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(serviceClient.disabled);
    }
}
