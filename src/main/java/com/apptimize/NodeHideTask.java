/*
 * Task that calls reset on the TrackedNode it was built with, and also holds a NodeHideHandler.
 */
package com.apptimize;

class NodeHideTask extends SdkTask {

    final NodeHideHandler owner;
    final TrackedNode node;

    NodeHideTask(NodeHideHandler owner, TrackedNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.reset();
    }
}
