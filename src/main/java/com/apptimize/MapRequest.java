package com.apptimize;

/**
 * Implementation of MapRequestBuilder that fixes the generic self type.
 */
class MapRequest extends MapRequestBuilder<MapRequest>
{
    protected MapRequest(EventKeys config)
    {
        super(config);
    }

    protected MapRequest self()
    {
        return this;
    }
}
