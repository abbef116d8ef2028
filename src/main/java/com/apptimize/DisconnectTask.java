package com.apptimize;

import java.io.IOException;

/**
 * Closes the socket, which also ends the read loop of the connection.
 */
class DisconnectTask extends SdkTask {
    final WebSocketClient client;

    DisconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // A failed close is logged, not rethrown, so run ends normally either way.
            client.socket.close();
        } catch (IOException e) {
            AppLogger.logWarningWithThrowable(WebSocketClient.TAG, "close failed", e);
        }
    }
}
