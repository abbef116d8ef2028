/*
 * Adds a previous-session name to the shared request fields through a chaining setter. build
 * passes the builder to a new NameRequest.
 */
package com.apptimize;

/**
 * Builder that carries a name.
 */
public abstract class NameRequestBuilder<T extends NameRequestBuilder<T>>
    extends RequestBuilder<T,NameRequest>
{
    String previousSession;

    public NameRequestBuilder(EventKeys config)
    {
        super(config);
    }


    public T setPreviousSession(String name)
    {
        this.previousSession = name;
        return self();
    }


    public NameRequest build()
    {
        return new NameRequest(this);
    }
}
