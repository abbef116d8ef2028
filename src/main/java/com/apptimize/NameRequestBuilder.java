package com.apptimize;

/**
 * Builder that carries a name.
 */
public abstract class NameRequestBuilder<T extends NameRequestBuilder<T>>
    extends RequestBuilder<T,NameRequest>
{
    String name2;

    public NameRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setName2(String name)
    {
        this.name2 = name;
        return self();
    }


    public NameRequest build()
    {
        return new NameRequest(this);
    }
}
