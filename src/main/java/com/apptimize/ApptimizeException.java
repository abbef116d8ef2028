/*
 * Unchecked exception that is built either with no details or around a wrapped cause.
 */
package com.apptimize;

public class ApptimizeException extends RuntimeException {

    public ApptimizeException() {
    }

    public ApptimizeException(Throwable cause) {
        super(cause);
    }

}
