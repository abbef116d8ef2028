package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one frame to the socket; a write that fails is reported as a failure of the connection.
 */
class SendTask extends SdkTask {
    final WebSocketClient client;
    final byte[] frame;

    SendTask(WebSocketClient client, byte[] frame) {
        this.client = client;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (client.lock) {
                OutputStream out = client.socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            client.getListener().onFailure(e);
        }
    }
}
