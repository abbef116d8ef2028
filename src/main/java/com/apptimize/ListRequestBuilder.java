package com.apptimize;

import java.util.List;

/**
 * Builder that carries a list of attributes.
 */
public abstract class ListRequestBuilder<T extends ListRequestBuilder<T>>
    extends RequestBuilder<T,ListFilterRequest>
{
    List<Attribute2> filters;

    public ListRequestBuilder(EventKeys config)
    {
        super(config);
    }

    public T setFilters(List<Attribute2> filters)
    {
        this.filters = filters;
        return self();
    }



    public ListFilterRequest build()
    {
        return new ListFilterRequest(this);
    }
}
