/*
 * Collects an event's name, attributes and properties through chained setters that each return
 * self(), then hands the builder itself to EventRequest in build; a field never set stays null.
 */
package com.apptimize;

import java.util.Map;

/**
 * Builder that carries a tracked event's name, attributes and properties.
 */
public abstract class CacheBuilderBase<T extends CacheBuilderBase<T>>
    extends RequestBuilder<T,EventRequest>
{
    String eventName;
    EventAttributes attributes;
    /**
     * The caller's map is kept as passed, not copied.
     */
    Map<String,Object> properties;

    public CacheBuilderBase(EventKeys config)
    {
        super(config);
    }


    public T name(String eventName)
    {
        this.eventName = eventName;
        return self();
    }


    public T attributes(EventAttributes attributes)
    {
        this.attributes = attributes;
        return self();
    }


    public T properties(Map<String,Object> properties)
    {
        this.properties = properties;
        return self();
    }


    public EventRequest build()
    {
        return new EventRequest(this);
    }
}
