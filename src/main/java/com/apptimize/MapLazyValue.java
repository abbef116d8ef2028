/*
 * Produces a map of test info by test name. It gives a MapLazyValueTask this object, with its
 * options, and a holder that starts at null, then returns what the task stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Computes a {@code Map<String, ApptimizeTestInfo>} value
 */
final class MapLazyValue extends LazyValue<Map<String, ApptimizeTestInfo>>
{

    final ApptimizeOptions options;

    MapLazyValue(ApptimizeOptions options)
    {
        this.options = options;
    }


    @Override
    public Map<String, ApptimizeTestInfo> compute()
    {
        // The holder starts at null, so compute returns null when the task stores no map.
        final AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<Map<String, ApptimizeTestInfo>>(null);
        TaskDispatcher.runOnCallingThread(new MapLazyValueTask(this, result));
        return result.get();
    }

}
