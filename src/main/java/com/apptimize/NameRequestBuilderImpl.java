package com.apptimize;

/**
 * Implementation of NameRequestBuilder that fixes the generic self type.
 */
class NameRequestBuilderImpl extends NameRequestBuilder<NameRequestBuilderImpl>
{
    protected NameRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    /**
     * Returning this fixes the generic builder's self type to this class.
     */
    protected NameRequestBuilderImpl self()
    {
        return this;
    }
}
