package com.apptimize;

import java.util.UUID;

/**
 * The session that results and events belong to. A session lasts as long as the results of the last
 * evaluation of the experiments stay valid; after that the next session begins.
 */
public class SessionInfo implements RefreshScheduler {

    private final Clock clock;
    private String sessionId = UUID.randomUUID().toString();
    private long expiresAt = Long.MAX_VALUE;

    public SessionInfo(final Clock clock) {
        this.clock = clock;
    }

    public synchronized String getSessionId() {
        if (clock.now() >= expiresAt) {
            sessionId = UUID.randomUUID().toString();
            expiresAt = Long.MAX_VALUE;
        }
        return sessionId;
    }

    @Override
    public synchronized void schedule(final long ttl) {
        expiresAt = ttl < 0 ? Long.MAX_VALUE : clock.now() + ttl;
    }
}
