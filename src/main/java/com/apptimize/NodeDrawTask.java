/*
 * Task that calls flush on the TrackedNode it was built with, and also holds a NodeDrawHandler.
 */
package com.apptimize;

class NodeDrawTask extends SdkTask {

    final NodeDrawHandler owner;
    final TrackedNode node;

    NodeDrawTask(NodeDrawHandler owner, TrackedNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.flush();
    }
}
