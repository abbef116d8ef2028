package com.apptimize;

/**
 * Implementation of RangeRequestBuilder that fixes the generic self type.
 */
class RangeRequestBuilderImpl extends RangeRequestBuilder<RangeRequestBuilderImpl>
{
    protected RangeRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    protected RangeRequestBuilderImpl self()
    {
        // Returning this fixes the generic builder's self type to this class.
        return this;
    }
}
