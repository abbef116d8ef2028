package com.apptimize;

/**
 * Implementation of PayloadTemplate that fixes the generic self type.
 */
public class PayloadTemplateImpl extends PayloadTemplate<PayloadTemplateImpl>
{
    protected PayloadTemplateImpl(EventKeys keys)
    {
        super(keys);
    }


    @Override
    public PayloadTemplateImpl self()
    {
        // Returning this fixes the generic self type to this class.
        return this;
    }
}
