/*
 * Receives start and finish notifications for an SdkTask on a StateNode.
 */
package com.apptimize;

public interface ActionListener {
    void onStarted(StateNode node, SdkTask task);

    void onFinished(StateNode node, SdkTask task);
}
