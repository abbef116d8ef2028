package com.apptimize;

/**
 * Implementation of FilterRequestBuilder that fixes the generic self type.
 */
class FilterRequest2 extends FilterRequestBuilder<FilterRequest2>
{
    protected FilterRequest2(EventKeys config)
    {
        super(config);
    }

    protected FilterRequest2 self()
    {
        return this;
    }
}
