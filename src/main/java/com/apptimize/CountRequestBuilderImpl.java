package com.apptimize;

/**
 * Implementation of CountRequestBuilder that fixes the generic self type.
 */
class CountRequestBuilderImpl extends CountRequestBuilder<CountRequestBuilderImpl>
{
    protected CountRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    /**
     * Returns this typed as the concrete builder, so chained setters keep that type.
     */
    protected CountRequestBuilderImpl self()
    {
        return this;
    }
}
