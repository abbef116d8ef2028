/*
 * Serves as a ConfigProvider whose settings are whatever the ExperimentManager's evaluation
 * context returns at each call; nothing is cached here.
 */
package com.apptimize;

public class SettingsProviderBridge implements ConfigProvider
{
    final ExperimentManager experimentManager;

    public SettingsProviderBridge( ExperimentManager experimentManager )
    {
        this.experimentManager = experimentManager;
    }

    @Override
    public Element getSettings()
    {
        return experimentManager.getEvalContext();
    }
}
