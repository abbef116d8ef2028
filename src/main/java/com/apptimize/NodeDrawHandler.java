package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Posts a {@link NodeDrawTask} when the node's view is drawn.
 */
class NodeDrawHandler implements ViewTreeObserver.OnDrawListener {
    final TrackedNode node;
    final ActivityHub hub;

    NodeDrawHandler(final TrackedNode node, final ActivityHub hub) {
        this.node = node;
        this.hub = hub;
    }

    @Override
    public void onDraw() {
        // Called on every draw of the tree, so one task is posted per drawn frame.
        hub.post(new NodeDrawTask(this, node));
    }
}
