/*
 * Produces a String, starting from null, by handing an AltStringLazyValueTask a shared holder and
 * returning whatever the task has stored there once the dispatcher call returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AltStringLazyValue extends LazyValue<String>
{
    @Override
    public String compute()
    {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        TaskDispatcher.runOnCallingThread(new AltStringLazyValueTask(this, result));

        return result.get();
    }
}
