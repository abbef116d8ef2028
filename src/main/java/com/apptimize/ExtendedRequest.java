package com.apptimize;

/**
 * Implementation of DateEvent that fixes the generic self type.
 */
class ExtendedRequest extends DateEvent<ExtendedRequest>
{
    protected ExtendedRequest(EventKeys config)
    {
        super(config);
    }

    protected ExtendedRequest self()
    {
        return this;
    }
}
