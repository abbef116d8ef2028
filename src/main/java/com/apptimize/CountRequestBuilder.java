/*
 * Adds a count to the shared request fields. setCount returns the concrete builder for chaining,
 * and build hands the whole builder to a new CountRequest.
 */
package com.apptimize;

/**
 * Builder that carries a count.
 */
public abstract class CountRequestBuilder<T extends CountRequestBuilder<T>>
    extends RequestBuilder<T,CountRequest>
{
    int count;

    public CountRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setCount(int count)
    {
        this.count = count;
        return self();
    }


    public CountRequest build()
    {
        return new CountRequest(this);
    }
}
