package com.apptimize;

/**
 * What a {@link Connection} reports: the handshake is done, a text or binary message came, the peer closed the
 * connection (with its close code and reason), or the connection failed.
 */
interface SocketCallbacks {
    void onOpen();

    void onText(String text);

    void onBinary(byte[] bytes);

    /**
     * code is the close code the peer sent, such as 1000 for a normal close.
     */
    void onClose(int code, String why);

    void onFailure(Exception e);
}
