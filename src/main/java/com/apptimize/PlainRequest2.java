package com.apptimize;

/**
 * Implementation of PayloadTemplate that fixes the generic self type.
 */
public class PlainRequest2 extends PayloadTemplate<PlainRequest2>
{
    protected PlainRequest2(EventKeys keys)
    {
        super(keys);
    }


    @Override
    public PlainRequest2 self()
    {
        return this;
    }
}
