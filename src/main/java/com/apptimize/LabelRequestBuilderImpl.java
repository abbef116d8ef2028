package com.apptimize;

/**
 * Implementation of LabelRequestBuilder that fixes the generic self type.
 */
class LabelRequestBuilderImpl extends LabelRequestBuilder<LabelRequestBuilderImpl>
{
    protected LabelRequestBuilderImpl(EventKeys config)
    {
        super(config);
    }

    /**
     * Returns this so inherited builder setters chain with the concrete type.
     */
    protected LabelRequestBuilderImpl self()
    {
        return this;
    }
}
