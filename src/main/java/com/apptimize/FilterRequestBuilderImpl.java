package com.apptimize;

/**
 * Implementation of FilterRequestBuilder that fixes the generic self type.
 */
class FilterRequestBuilderImpl extends FilterRequestBuilder<FilterRequestBuilderImpl>
{
    protected FilterRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    protected FilterRequestBuilderImpl self()
    {
        return this;
    }
}
