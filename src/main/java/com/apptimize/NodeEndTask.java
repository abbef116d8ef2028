package com.apptimize;

class NodeEndTask extends SdkTask {

    final NodeEndHandler owner;
    final EventSink2 node;

    NodeEndTask(NodeEndHandler owner, EventSink2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
