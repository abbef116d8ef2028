package com.apptimize;

class NodeDrawTask extends SdkTask {

    final NodeDrawHandler owner;
    final EventSink2 node;

    NodeDrawTask(NodeDrawHandler owner, EventSink2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.flush();
    }
}
