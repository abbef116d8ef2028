package com.apptimize;

/**
 * Holds the value that a callback delivers.
 */
class ResultHolder {
    private Object result;

    static ResultHolder create() {
        return new ResultHolder();
    }

    synchronized void set(Object result) {
        this.result = result;
    }

    synchronized Object getResult() {
        return result;
    }
}
