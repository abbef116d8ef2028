package com.apptimize;

/**
 * Implementation of TimedRequestBuilder that fixes the generic self type.
 */
class TimedRequest extends TimedRequestBuilder<TimedRequest>
{
    protected TimedRequest(EventKeys config)
    {
        super(config);
    }

    protected TimedRequest self()
    {
        return this;
    }
}
