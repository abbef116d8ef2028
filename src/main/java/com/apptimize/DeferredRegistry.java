/*
 * Holds request builders and, when an EventDispatcher is attached, dispatches each of them to it
 * at normal priority; once a dispatcher is set, later attach calls change nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class DeferredRegistry {
    private List<RequestBuilder<?,?>> pendingItems = new ArrayList<RequestBuilder<?,?>>();

    private EventDispatcher target = null;

    public synchronized void attach(EventDispatcher target) {
        if (this.target == null) {
            this.target = target;

            for (RequestBuilder<?,?> event: pendingItems) {
                target.dispatch(event, EventPriority.NORMAL);
            }

        }

    }


}
