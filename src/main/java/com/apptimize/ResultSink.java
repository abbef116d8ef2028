package com.apptimize;

/**
 * Takes what applying new metadata gave.
 */
public interface ResultSink {

    void accept(Object result);
}
