/*
 * Holds the fields common to every event builder and returns the concrete builder type from each
 * setter through self, so a chain such as setSession(s).setCount(3) still compiles on a subtype.
 * Subclasses add their own fields and implement build by handing the builder to the event's
 * constructor. Numbers that are never set stay 0, and references stay null.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/**
 * Creates {@link EventJson} instances when {@link #build()}
 * is called.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T,E>,E extends EventJson>
    implements Serializable
{
    private final static long serialVersionUID = 0L;

    /**
     * Fixed at construction; every other field can be overwritten until build is called.
     */
    final EventKeys config;

    String session;
    long sequenceNumber;
    long timestamp;
    long startTime;
    long endTime;
    long timeOffset;
    /**
     * Stored by reference, so later changes to the caller's map show through getParams.
     */
    Map<String, Object> params;

    public RequestBuilder(EventKeys config)
    {
        this.config = config;
    }


    /**
     * Each concrete subclass returns this; the setters rely on it to keep the caller's static
     * type.
     */
    protected abstract T self();

    public EventKeys getConfig() {
        return config;
    }

    public T setSession(String session)
    {
        this.session = session;
        return self();
    }


    public T setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
        return self();
    }


    public T setEventTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        return self();
    }


    public T setStartTime(long startTime)
    {
        this.startTime = startTime;
        return self();
    }


    public T setEndTime(long endTime)
    {
        this.endTime = endTime;
        return self();
    }


    public T setTimeOffset(long timeOffset)
    {
        this.timeOffset = timeOffset;
        return self();
    }


    public T setParams(Map<String, Object> params)
    {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams()
    {
        return params;
    }

    public abstract E build();

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
