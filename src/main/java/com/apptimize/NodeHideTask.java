package com.apptimize;

class NodeHideTask extends SdkTask {

    final NodeHideHandler owner;
    final EventSink2 node;

    NodeHideTask(NodeHideHandler owner, EventSink2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.reset();
    }
}
