package com.apptimize;

/**
 * Implementation of NameRequestBuilder that fixes the generic self type.
 */
class NameRequest2 extends NameRequestBuilder<NameRequest2>
{
    protected NameRequest2(EventKeys config)
    {
        super(config);
    }

    protected NameRequest2 self()
    {
        return this;
    }
}
