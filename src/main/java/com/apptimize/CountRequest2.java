package com.apptimize;

/**
 * Implementation of CountRequestBuilder that fixes the generic self type.
 */
class CountRequest2 extends CountRequestBuilder<CountRequest2>
{
    protected CountRequest2(EventKeys config)
    {
        super(config);
    }

    protected CountRequest2 self()
    {
        return this;
    }
}
