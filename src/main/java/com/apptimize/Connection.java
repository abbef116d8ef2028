package com.apptimize;

/**
 * A WebSocket connection: {@link #send} frames a message, {@link #sendFrame} writes a frame that is already built.
 */
interface Connection {
    SocketCallbacks getListener();

    void connect();

    void close();

    void send(byte[] data);

    void sendFrame(byte[] frame);
}
