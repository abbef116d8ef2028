package com.apptimize;

/**
 * Builder that carries the server time of an accepted upload and the range of sequence numbers it held.
 */
public abstract class DateEvent<T extends DateEvent<T>>
    extends RequestBuilder<T,DateEventFactory>
{
    long serverTime;
    long firstSequence;
    long lastSequence;

    public DateEvent(EventKeys config)
    {
        super(config);
    }


    public T setServerTime(long serverTime)
    {
        this.serverTime = serverTime;
        // Returns self() so that subclass setters chain without casts.
        return self();
    }


    public T setFirstSequence(long firstSequence)
    {
        this.firstSequence = firstSequence;
        return self();
    }


    public T setLastSequence(long lastSequence)
    {
        this.lastSequence = lastSequence;
        return self();
    }


    public DateEventFactory build()
    {
        // The event copies these primitive fields, so later builder changes do not alter it.
        return new DateEventFactory(this);
    }
}
