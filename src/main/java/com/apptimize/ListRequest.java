package com.apptimize;

/**
 * Implementation of ListRequestBuilder that fixes the generic self type.
 */
class ListRequest extends ListRequestBuilder<ListRequest>
{
    protected ListRequest(EventKeys config)
    {
        super(config);
    }

    protected ListRequest self()
    {
        return this;
    }
}
