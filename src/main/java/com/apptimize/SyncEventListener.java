package com.apptimize;

import java.util.Map;

/**
 * Told of each experiment participation and each tracked event that the experiment manager records.
 */
public interface SyncEventListener {

    void onParticipation(long variantId);

    /**
     * Metadata is passed apart from the event's attributes.
     */
    void onEvent(String name, EventAttributes attributes, Map<String, Object> metadata);
}
