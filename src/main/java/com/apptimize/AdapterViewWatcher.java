package com.apptimize;

import android.database.DataSetObserver;

/**
 * Told when the data of an {@link AdapterViewNode}'s adapter changed: posts an {@link AdapterViewRefreshTask}.
 */
class AdapterViewWatcher extends DataSetObserver {
    final AdapterViewNode node;

    AdapterViewWatcher(final AdapterViewNode node) {
        this.node = node;
    }

    @Override
    public void onChanged() {
        // The refresh is always posted, even from the main thread, so it runs after this
        // notification returns.
        node.platform.post(new AdapterViewRefreshTask(this, node));
    }
}
