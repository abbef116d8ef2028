package com.apptimize;

/**
 * Implementation of RangeRequestBuilder that fixes the generic self type.
 */
class RangeRequest2 extends RangeRequestBuilder<RangeRequest2>
{
    protected RangeRequest2(EventKeys config)
    {
        super(config);
    }

    protected RangeRequest2 self()
    {
        return this;
    }
}
