package com.apptimize;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The dashboard connection: a {@link WebSocketClient} to the given URL that, once started, reconnects after each
 * failure or close (with the {@link Attempter}'s delays) until it is stopped, pings the peer while open, and hands
 * each text message, a JSON object, to the {@link TransportListener}.
 */
public class StateMachine {
    private static final String TAG = StateMachine.class.getSimpleName();
    private static final long PING_INTERVAL_MS = 30000L;
    /**
     * Static: one scheduler thread serves the reconnects of every StateMachine.
     */
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private final Attempter attempter;
    private final TransportListener listener;
    private final SdkContext context;
    private final WebSocketClient client;
    private Timer pingTimer;
    State state = State.STOPPED;

    public StateMachine(String apiHost, Attempter attempter, TransportListener listener, SdkContext context) {
        this.attempter = attempter;
        this.listener = listener;
        this.context = context;
        this.client = new WebSocketClient(URI.create(apiHost), new SocketEvents(this), null);
    }

    public synchronized void start() {
        // Starting a started machine does nothing; only STOPPED activates.
        if (state == State.STOPPED) {
            activate();
        }
    }

    public synchronized void stop() {
        // Set to STOPPED before disconnecting, so a later close finds no active connection and
        // schedules no reconnect.
        state = State.STOPPED;
        disconnect();
    }

    // Drops the connection; a started machine connects again.
    public synchronized void reset() {
        // Through close, so a reconnect is scheduled only when connecting or connected.
        close();
    }

    public synchronized boolean isConnected() {
        return state == State.CONNECTED;
    }

    // The library version this connection speaks for.
    public String getVersion() {
        return ApptimizeCore.sdkVersion;
    }

    public synchronized void send(JSONObject data) {
        if (state == State.CONNECTED) {
            // Sent as UTF-8 bytes, and only while connected; otherwise the message is dropped, not
            // queued.
            client.send(data.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized void activate() {
        state = State.CONNECTING;
        client.connect();
    }

    synchronized void ping() {
        if (state == State.CONNECTED) {
            // An empty-payload ping, sent only while connected.
            client.sendFrame(FrameCodec.frame(FrameCodec.OP_PING, new byte[0]));
        }
    }

    // Ends the connection; unless stopped, the machine waits and connects again.
    synchronized void close() {
        // Only an active connection is closed, so repeated closes schedule a single reconnect.
        if (state == State.CONNECTING || state == State.CONNECTED) {
            disconnect();
            state = State.IDLE;
            // The delay comes from the attempter; handleOpen resets it once a connection succeeds.
            executor.schedule(new ActivateIfStateTask(this), attempter.nextDelay(), TimeUnit.MILLISECONDS);
        }
    }

    private void disconnect() {
        if (pingTimer != null) {
            // A cancelled Timer cannot be reused, so handleOpen makes a new one each time.
            pingTimer.cancel();
            pingTimer = null;
        }
        client.close();
    }

    synchronized void handleOpen() {
        AppLogger.logInfo(TAG, "connected");
        state = State.CONNECTED;
        attempter.reset();
        // A daemon timer never keeps the process alive. The first ping goes 30,000 ms after
        // opening, then every 30,000 ms.
        pingTimer = new Timer(TAG, true);
        pingTimer.schedule(new ScheduledTask(this), PING_INTERVAL_MS, PING_INTERVAL_MS);
    }

    @SneakyThrows
    void handleText(String text) {
        // Text that is not a JSON object throws JSONException, rethrown unchecked by SneakyThrows.
        listener.onMessage(new JSONObject(text), context);
    }

    void handleBinary(byte[] bytes) {
        AppLogger.logWarning(TAG, "binary message ignored: " + bytes.length + " bytes");
    }

    void handleClose(String why) {
        AppLogger.logInfo(TAG, "closed by the peer: " + why);
        close();
    }

    void handleFailure(Exception e) {
        AppLogger.logWarningWithThrowable(TAG, "connection failed", e);
    }
}
