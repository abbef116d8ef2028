package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A value that a public getter reads from the library's core, starting from the given default.
 */
abstract class CoreLazyValue<T> extends LazyValue<T> {
    final String callName;
    private final T defaultValue;

    CoreLazyValue(final String name, final T defaultValue) {
        this.callName = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public T compute() {
        // The AtomicReference carries the result out of the task and makes its write visible to
        // this thread.
        final AtomicReference<T> result = new AtomicReference<T>(defaultValue);
        TaskDispatcher.runOnCallingThread(new CoreLazyValueTask<T>(this, result));
        return result.get();
    }

    abstract T read(ApptimizeCore core);
}
