package com.apptimize;

/**
 * Builder whose {@link #build()} creates a {@link PlainRequest}.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder<T>>
    extends RequestBuilder<T,PlainRequest>
{
    public BaseRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public PlainRequest build()
    {
        return new PlainRequest(this);
    }
}
