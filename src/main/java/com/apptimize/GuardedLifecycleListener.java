package com.apptimize;

import android.app.Activity;

/**
 * Forwards to a LifecycleListener only while the ConfigManager is not paused.
 */
class GuardedLifecycleListener implements LifecycleListener
{
    private final LifecycleListener delegate;
    private final ConfigManager guard;

    public GuardedLifecycleListener(ConfigManager guard, LifecycleListener listener)
    {
        this.guard = guard;
        this.delegate = listener;
    }

    @Override
    public void refresh()
    {
        if (guard == null || !guard.isPaused())
        {
            delegate.refresh();

            // If the guard became paused while the listener ran, pause again
            if (guard != null && guard.isPaused())
            {
                Apptimize.handlePaused();
            }
        }
    }

    @Override
    public void refreshOnActivity(Activity instance)
    {
        if (guard == null || !guard.isPaused())
        {
            delegate.refreshOnActivity(instance);

            // If the guard became paused while the listener ran, pause again
            if (guard != null && guard.isPaused())
            {
                Apptimize.handlePaused();
            }
        }
    }
}
