package com.apptimize;

/**
 * Implementation of IdListRequestBuilder that fixes the generic self type.
 */
class IdListRequest2 extends IdListRequestBuilder<IdListRequest2>
{
    protected IdListRequest2(EventKeys config)
    {
        super(config);
    }

    protected IdListRequest2 self()
    {
        return this;
    }
}
