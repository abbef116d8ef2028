package com.apptimize;

/**
 * Where an experiment result was decided.
 */
enum Origin {
    /**
     * The only origin; ResultCollector gives it to every result it creates.
     */
    DEFAULT
}
