/*
 * Adds ids and filters, stored by reference, to the shared request fields. build passes the
 * builder to IdListRequest.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builder that carries ids and filters.
 */
public abstract class IdListRequestBuilder<T extends IdListRequestBuilder<T>>
    extends RequestBuilder<T,IdListRequest>
{
    Set<Long> ids;
    List<Id> filters;

    public IdListRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setIds(Set<Long> ids)
    {
        this.ids = ids;
        return self();
    }


    public T setFilters(List<Id> filters)
    {
        this.filters = filters;
        return self();
    }


    public T setTimeZoneStamp(Map<String,Object> mapping)
    {
        // The mapping is not stored.
        return self();
    }


    public IdListRequest build()
    {
        return new IdListRequest(this);
    }
}
