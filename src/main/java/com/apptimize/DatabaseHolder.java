package com.apptimize;

import android.content.Context;

/**
 * Hands out one {@link EventStore}; a {@link DatabaseWarmupTask} opens its database ahead of the first use.
 */
class DatabaseHolder implements StorageProvider {
    final EventStore helper;

    DatabaseHolder(final Context context, final String name) {
        // Every get returns this one instance, so all callers share one database helper.
        this.helper = new EventStore(context, name);
    }

    @Override
    public EventStore get() {
        return helper;
    }
}
