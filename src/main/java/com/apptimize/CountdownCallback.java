package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps each downloaded list in the dispatcher and, once the last download of a metadata step is done, runs the
 * rest of the chain; after a failed download only an ON_FINISH step goes on.
 */
class CountdownCallback implements ListResultListener {
    final ListPrefetcher outer;
    final AtomicInteger outstanding;
    final SdkTask counter;
    final DeliveryMode mode;
    private final AtomicBoolean failed = new AtomicBoolean(false);

    CountdownCallback(ListPrefetcher outer, AtomicInteger outstanding, SdkTask counter, DeliveryMode mode) {
        this.outer = outer;
        this.outstanding = outstanding;
        this.counter = counter;
        this.mode = mode;
    }

    @Override
    public void onResult(String url, Set<String> values) {
        if (values != null) {
            outer.dispatcher.fetchesByAppKey.put(url, values);
        } else {
            // A null list marks the step as failed and is not stored.
            failed.set(true);
        }
        // decrementAndGet lets exactly one callback see zero, so the chain runs at most once.
        // Example: three downloads, one fails; under ON_FINISH the last result still runs it.
        if (outstanding.decrementAndGet() == 0 && (!failed.get() || mode == DeliveryMode.ON_FINISH)) {
            counter.run();
        }
    }
}
