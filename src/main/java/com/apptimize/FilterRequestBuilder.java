/*
 * Extends the common request builder with an item limit, a set of ids and a list of filters. Each
 * is set by a chaining setter and stays 0 or null if never set, and build passes the builder
 * itself to FilterRequest's constructor.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Builder that carries an item limit, ids and filters.
 */
public abstract class FilterRequestBuilder<T extends FilterRequestBuilder<T>>
    extends RequestBuilder<T,FilterRequest>
{
    int itemLimit;
    Set<Long> ids;
    List<Id> filters;

    public FilterRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setItemLimit(int count)
    {
        this.itemLimit = count;
        return self();
    }


    public T setIds(Set<Long> ids)
    {
        // The caller's set is stored by reference, so later changes to it show through this
        // builder.
        this.ids = ids;
        return self();
    }


    public T setFilters(List<Id> filters)
    {
        this.filters = filters;
        return self();
    }


    @Override
    public FilterRequest build()
    {
        return new FilterRequest(this);
    }
}
