package com.apptimize;

/**
 * Implementation of CacheBuilderBase that fixes the generic self type.
 */
class CacheRequest extends CacheBuilderBase<CacheRequest>
{
    protected CacheRequest(EventKeys config)
    {
        super(config);
    }

    protected CacheRequest self()
    {
        return this;
    }
}
