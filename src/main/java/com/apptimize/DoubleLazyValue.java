/*
 * Produces a Double by letting a DoubleLazyValueTask, which gets this object with its variable
 * name and options, write into a holder that starts at defaultValue.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Computes a Double value, starting from the given default.
 */
final class DoubleLazyValue extends LazyValue<Double>
{
    final double defaultValue;
    final String varName;

    final ApptimizeOptions options;

    DoubleLazyValue(double defaultValue, String varName, ApptimizeOptions options)
    {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double compute()
    {
        // Because the holder starts at the default, the result is defaultValue, boxed, when the
        // task stores nothing before runOnCallingThread returns.
        final AtomicReference<Double> result = new AtomicReference<Double>(defaultValue);
        TaskDispatcher.runOnCallingThread(new DoubleLazyValueTask(this, result));

        return result.get();
    }

}
