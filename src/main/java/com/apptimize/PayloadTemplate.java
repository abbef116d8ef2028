package com.apptimize;

/**
 * Builder whose {@link #build()} creates an {@link EmptyPayload}.
 */
public abstract class PayloadTemplate<T extends PayloadTemplate<T>>
    extends RequestBuilder<T,EmptyPayload>
{
    public PayloadTemplate(EventKeys config)
    {
        super(config);
    }


    /**
     * Each call creates a new EmptyPayload from this builder's state.
     */
    public EmptyPayload build()
    {
        return new EmptyPayload(this);
    }
}
