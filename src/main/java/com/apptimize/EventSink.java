package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes the events of an {@link EventDispatcher} to the store, in order, and cleans up after an accepted upload.
 */
interface EventSink {
    void stop();

    boolean isStopped();

    void flush();

    void releaseFlush();

    void submitSession(String userName);

    void submitEvent(RequestBuilder<?, ?> builder, EventPriority priority);

    /**
     * Raw holds the uploaded events, handed over after the upload was accepted.
     */
    void submitResponse(List<JSONObject> raw, HttpURLConnection connection);
}
