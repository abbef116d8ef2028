package com.apptimize;

public interface ActionListener {
    void onStarted(StateNode node, Counter task);

    void onFinished(StateNode node, Counter task);
}
