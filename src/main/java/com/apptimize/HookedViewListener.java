package com.apptimize;

import android.view.View;

/**
 * Told when a hooked view is attached to a window or detached from it.
 */
interface HookedViewListener {
    /**
     * The anchor identifies the hooked view; a detach passes only the anchor, not the view.
     */
    void onViewAttached(ValueWrapper anchor, View view);

    void onViewDetached(ValueWrapper anchor);
}
