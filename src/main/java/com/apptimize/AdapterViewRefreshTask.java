/*
 * Task that calls update on the AdapterViewNode it was built with. It also keeps a reference to
 * the AdapterViewWatcher passed to its constructor.
 */
package com.apptimize;

class AdapterViewRefreshTask extends SdkTask {
    final AdapterViewNode adapterViewNode;

    final AdapterViewWatcher owner;

    AdapterViewRefreshTask(AdapterViewWatcher owner, AdapterViewNode adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.update();
    }
}
