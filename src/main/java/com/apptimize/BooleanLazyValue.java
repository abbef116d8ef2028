/*
 * Produces a Boolean by giving a BooleanLazyValueTask this object, whose name and options it can
 * read, along with a flag that starts false. The result is whatever the task has set by the time
 * TaskDispatcher.runOnCallingThread returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Computes a Boolean value, defaulting to false.
 */
final class BooleanLazyValue extends LazyValue<Boolean>
{

    final String name;
    final ApptimizeOptions options;

    BooleanLazyValue(String name, ApptimizeOptions options)
    {
        this.name = name;
        this.options = options;
    }


    @Override
    public Boolean compute()
    {
        // The flag starts false, so false is returned when the task sets nothing.
        final AtomicBoolean result = new AtomicBoolean(false);
        TaskDispatcher.runOnCallingThread(new BooleanLazyValueTask(this, result));
        return result.get();
    }
}
