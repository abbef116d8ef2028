package com.apptimize;

/**
 * Hands out the current evaluation context of the experiments.
 */
public interface ConfigProvider {

    Element getSettings();
}
