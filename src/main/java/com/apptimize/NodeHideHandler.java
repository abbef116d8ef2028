package com.apptimize;

import android.view.View;

/**
 * Posts a {@link NodeHideTask} when the node's view is laid out again.
 */
class NodeHideHandler implements View.OnLayoutChangeListener {
    final TrackedNode node;
    final ActivityHub hub;

    NodeHideHandler(final TrackedNode node, final ActivityHub hub) {
        this.node = node;
        this.hub = hub;
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
            final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // The bounds are not read; any reported layout posts the task for the node.
        hub.post(new NodeHideTask(this, node));
    }
}
