package com.apptimize;

/**
 * Forwards values to the binding queue of a {@link ScreenTracker}.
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
            this.screenTracker.bindingQueue.recordParticipation(kb.longValue());
        }
    }


    public void setName(String name)
    {
        this.screenTracker.bindingQueue.trackConversion(name);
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
