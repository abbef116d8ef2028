package com.apptimize;

/**
 * Where in the metadata chain {@link ListPrefetcher} was called: when the metadata starts being applied, or when
 * it is saved. Only a call ON_FINISH goes on after a failure.
 */
enum DeliveryMode {
    ON_START,
    ON_FINISH
}
