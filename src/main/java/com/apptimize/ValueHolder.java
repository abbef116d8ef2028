package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A value shared between threads; {@link ResetValueTask} clears it.
 */
class ValueHolder {
    final AtomicReference<Object> value = new AtomicReference<>();
}
