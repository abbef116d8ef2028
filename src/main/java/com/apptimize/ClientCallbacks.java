package com.apptimize;

/**
 * Forwards values to the experiment manager of a {@link ScreenTracker}.
 */
public class ClientCallbacks
{
    final ScreenTracker screenTracker;


    public ClientCallbacks(ScreenTracker screenTracker)
    {
        this.screenTracker = screenTracker;
    }


    public void setLimit(Long kb)
    {
        if(kb != null){
            this.screenTracker.experimentManager.recordParticipation(kb.longValue());
        }
    }


    public void setName(String name)
    {
        this.screenTracker.experimentManager.trackConversion(name);
    }

    /**
     * Runs each action of the list on this object.
     */
    public void dispatch(ActionList actions)
    {
        for (Binding binding : actions.getItems()) {
            binding.invoke(this);
        }
    }
}
