package com.apptimize;

/**
 * Implementation of LabelRequestBuilder that fixes the generic self type.
 */
class LabelRequest2 extends LabelRequestBuilder<LabelRequest2>
{
    protected LabelRequest2(EventKeys config)
    {
        super(config);
    }

    protected LabelRequest2 self()
    {
        return this;
    }
}
