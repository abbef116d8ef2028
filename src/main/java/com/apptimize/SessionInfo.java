package com.apptimize;

import java.util.UUID;

/**
 * The session that results and events belong to. A session lasts as long as the results of the last
 * evaluation of the experiments stay valid and the metadata keeps its id; after that the next session begins.
 */
public class SessionInfo implements RefreshScheduler, ResultSink {

    private final Clock clock;
    private String sessionId = UUID.randomUUID().toString();
    private long expiresAt = Long.MAX_VALUE;
    private Object metadataId;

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

    /**
     * Takes the id of newly applied metadata.
     */
    @Override
    public synchronized void accept(final Object result) {
        if (metadataId != null && !metadataId.equals(result)) {
            sessionId = UUID.randomUUID().toString();
            expiresAt = Long.MAX_VALUE;
        }
        metadataId = result;
    }
}
