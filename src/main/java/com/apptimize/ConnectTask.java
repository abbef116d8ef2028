package com.apptimize;

/**
 * Opens the connection and reads from it until it ends; whatever goes wrong is reported as a failure.
 */
class ConnectTask extends SdkTask {
    final WebSocketClient client;

    ConnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // Any exception, runtime ones included, goes to the listener; nothing is rethrown from
            // the task.
            client.doHandshake();
        } catch (Exception e) {
            client.getListener().onFailure(e);
        }
    }
}
