/*
 * Adds a range start and a range filter to the shared request fields; they stay 0 and null when
 * unset. build passes the builder to a new RangeRequest.
 */
package com.apptimize;

/**
 * Builder that carries a range start and a filter.
 */
public abstract class RangeRequestBuilder<T extends RangeRequestBuilder<T>>
    extends RequestBuilder<T,RangeRequest>
{
    long rangeStart;
    Id rangeFilter;

    public RangeRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setRangeStart(long value)
    {
        this.rangeStart = value;
        return self();
    }


    public T setRangeFilter(Id value)
    {
        this.rangeFilter = value;
        return self();
    }


    public RangeRequest build()
    {
        return new RangeRequest(this);
    }
}
