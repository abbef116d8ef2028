/*
 * Adds a tag and a property map to the shared request fields. setTag writes the label field, and
 * the property map is kept apart from the inherited params map. build passes the builder to
 * AttributedPayload.
 */
package com.apptimize;

import java.util.Map;

/**
 * Builder that carries a tag and a second parameter map.
 */
public abstract class MapRequestBuilder<T extends MapRequestBuilder<T>>
    extends RequestBuilder<T,AttributedPayload>
{
    String label;
    Map<String,Object> properties;

    public MapRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setTag(String tag)
    {
        this.label = tag;
        return self();
    }


    public T setProperties(Map<String,Object> mapping)
    {
        this.properties = mapping;
        return self();
    }



    public AttributedPayload build()
    {
        return new AttributedPayload(this);
    }
}
