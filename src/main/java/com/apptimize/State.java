package com.apptimize;

/**
 * The states of the dashboard connection kept by {@link StateMachine}.
 */
enum State {
    /** Not started, or stopped. */
    STOPPED,
    /** Started and waiting to connect (again). */
    IDLE,
    /** The handshake is under way. */
    CONNECTING,
    /** Open: messages go both ways. */
    CONNECTED
}
