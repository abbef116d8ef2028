/*
 * Adds a label to the shared request fields through a chaining setter. build passes the builder to
 * a new LabelRequest.
 */
package com.apptimize;

/**
 * Builder that carries a label.
 */
public abstract class LabelRequestBuilder<T extends LabelRequestBuilder<T>>
    extends RequestBuilder<T,LabelRequest>
{
    String label;

    public LabelRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setLabel(String label)
    {
        this.label = label;
        return self();
    }


    public LabelRequest build()
    {
        return new LabelRequest(this);
    }
}
