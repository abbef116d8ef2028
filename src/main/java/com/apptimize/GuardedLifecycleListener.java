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
    public void dispatch()
    {
        if (guard == null || !guard.isPaused())
        {
            delegate.dispatch();

            // If the guard became paused while the listener ran, pause again
            if (guard != null && guard.isPaused())
            {
                PauseHandler.pause();
            }
        }
    }

    @Override
    public void dispatch(Activity instance)
    {
        if (guard == null || !guard.isPaused())
        {
            delegate.dispatch(instance);

            // If the guard became paused while the listener ran, pause again
            if (guard != null && guard.isPaused())
            {
                PauseHandler.pause();
            }
        }
    }
}
