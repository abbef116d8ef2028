/*
 * Task that calls refresh on the TrackedNode it was built with, and also holds a NodeEndHandler.
 */
package com.apptimize;

class NodeEndTask extends SdkTask {

    final NodeEndHandler owner;
    final TrackedNode node;

    NodeEndTask(NodeEndHandler owner, TrackedNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
