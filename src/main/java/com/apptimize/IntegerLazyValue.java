package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Computes an Integer variable's value, starting from the given default.
 */
final class IntegerLazyValue extends Flags2<Integer>
{
    final String val$varName;
    final int val$defaultValue;
    final ApptimizeOptions val$options;

    IntegerLazyValue(String varName, int defaultValue, ApptimizeOptions options)
    {
        this.val$varName = varName;
        this.val$defaultValue = defaultValue;
        this.val$options = options;
    }

    @Override
    public Integer compute()
    {
        final AtomicInteger result = new AtomicInteger(val$defaultValue);
        TaskDispatcher.enqueueAsync(new IntegerLazyValueTask(this, result));

        return result.get();
    }
}
