/*
 * Makes sure the event queue has its handler, then has the queue process the HTTP response for the
 * entries that were posted on that connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends SdkTask {

    final EventQueue eventQueue;
    final List postedEntries;
    final HttpURLConnection httpURLConnection;

    PostEntriesTask(EventQueue eventQueue, List postedEntries, HttpURLConnection httpURLConnection) {
        this.eventQueue = eventQueue;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        // The handler is set up first, so applyResponse always runs with a handler in place.
        eventQueue.ensureHandler();
        eventQueue.applyResponse(postedEntries, httpURLConnection);
    }

}
