/*
 * Produces an Integer on demand: compute() seeds an AtomicInteger with the default, runs an
 * IntegerLazyValueTask through TaskDispatcher.runOnCallingThread, and returns what the holder then
 * contains.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Computes an Integer variable's value, starting from the given default.
 */
final class IntegerLazyValue extends LazyValue<Integer>
{
    final String varName;
    final int defaultValue;
    final ApptimizeOptions options;

    IntegerLazyValue(String varName, int defaultValue, ApptimizeOptions options)
    {
        this.varName = varName;
        this.defaultValue = defaultValue;
        this.options = options;
    }

    @Override
    public Integer compute()
    {
        // The holder starts at the default, so unless the task overwrites it the default is
        // returned.
        final AtomicInteger result = new AtomicInteger(defaultValue);
        TaskDispatcher.runOnCallingThread(new IntegerLazyValueTask(this, result));

        return result.get();
    }
}
