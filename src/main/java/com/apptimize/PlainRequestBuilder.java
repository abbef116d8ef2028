package com.apptimize;

/**
 * Implementation of BaseRequestBuilder that fixes the generic self type.
 */
public class PlainRequestBuilder extends BaseRequestBuilder<PlainRequestBuilder>
{
    protected PlainRequestBuilder(EventKeys keys)
    {
        super(keys);
    }


    @Override
    public PlainRequestBuilder self()
    {
        return this;
    }
}
