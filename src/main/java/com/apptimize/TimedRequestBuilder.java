/*
 * Adds start and end millisecond values to the shared request fields, kept separate from the
 * inherited startTime and endTime. build passes the builder to a new TimeGapFactory.
 */
package com.apptimize;

/**
 * Builder that carries a start and an end value.
 */
public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>>
    extends RequestBuilder<T,TimeGapFactory>
{
    long startMillis;
    long endMillis;


    public TimedRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setStartMillis(long startMillis)
    {
        this.startMillis = startMillis;
        return self();
    }


    public T setEndMillis(long endMillis)
    {
        this.endMillis = endMillis;
        return self();
    }


    public TimeGapFactory build()
    {
        return new TimeGapFactory(this);
    }
}
