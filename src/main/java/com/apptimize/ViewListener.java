package com.apptimize;

import android.view.View;

/**
 * The listeners of one tracked view: a draw runs the node's draw actions, a layout change rebuilds its
 * children, and a detach runs its end actions.
 */
class ViewListener {
    final ViewTracker node;
    final View view;
    private final NodeDrawHandler drawHandler;
    private final NodeHideHandler hideHandler;
    private final NodeEndHandler endHandler;

    ViewListener(final ViewTracker node, final View view) {
        this.node = node;
        this.view = view;
        // The handlers are made once, so detach removes the very instances that attach added.
        this.drawHandler = new NodeDrawHandler(node, node.platform);
        this.hideHandler = new NodeHideHandler(node, node.platform);
        this.endHandler = new NodeEndHandler(node, node.platform);
    }

    void attach() {
        view.getViewTreeObserver().addOnDrawListener(drawHandler);
        view.addOnLayoutChangeListener(hideHandler);
        view.addOnAttachStateChangeListener(endHandler);
    }

    void detach() {
        // Android throws if a draw listener is removed while a draw is being dispatched, so detach
        // must not run from inside the draw handler.
        view.getViewTreeObserver().removeOnDrawListener(drawHandler);
        view.removeOnLayoutChangeListener(hideHandler);
        view.removeOnAttachStateChangeListener(endHandler);
    }
}
