/*
 * Abstract contract for logging timestamped state and flag events, directly or through an async
 * variant, holding EventJson items with size, start, stop, clear and flush operations.
 */
package com.apptimize;

abstract class EventRecorder2 {

    abstract void logEvent(String stateName, String featureFlagName, long timestamp, Object[] stack);

    abstract void logEventAsync(final String stateName, final String featureFlagName, final long timestamp,
                                final Object[] stack);

    abstract void add(EventJson e);

    abstract int size();

    abstract void start();

    abstract void stop();

    abstract void clear();

    abstract void flush();

}
