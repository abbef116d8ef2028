/*
 * Adds a list of PathStep filters, stored by reference, to the shared request fields. build passes
 * the builder to a new ListFilterRequest.
 */
package com.apptimize;

import java.util.List;

/**
 * Builder that carries a list of attributes.
 */
public abstract class ListRequestBuilder<T extends ListRequestBuilder<T>>
    extends RequestBuilder<T,ListFilterRequest>
{
    List<PathStep> filters;

    public ListRequestBuilder(EventKeys config)
    {
        super(config);
    }

    public T setFilters(List<PathStep> filters)
    {
        this.filters = filters;
        return self();
    }



    public ListFilterRequest build()
    {
        return new ListFilterRequest(this);
    }
}
