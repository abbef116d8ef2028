package com.apptimize;

/**
 * Implementation of IdListRequestBuilder that fixes the generic self type.
 */
class IdListRequestBuilderImpl extends IdListRequestBuilder<IdListRequestBuilderImpl>
{
    protected IdListRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    /**
     * Returns this so inherited builder setters chain with the concrete type.
     */
    protected IdListRequestBuilderImpl self()
    {
        return this;
    }
}
