package com.apptimize;

import android.view.View;

/**
 * Posts a {@link NodeEndTask} when the node's view is detached from its window.
 */
class NodeEndHandler implements View.OnAttachStateChangeListener {
    final TrackedNode node;
    final ActivityHub hub;

    NodeEndHandler(final TrackedNode node, final ActivityHub hub) {
        this.node = node;
        this.hub = hub;
    }

    /**
     * Attaching posts nothing; only detaching ends the node.
     */
    @Override
    public void onViewAttachedToWindow(final View view) {
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
        // Detaching always posts, even if the view may attach again later.
        hub.post(new NodeEndTask(this, node));
    }
}
