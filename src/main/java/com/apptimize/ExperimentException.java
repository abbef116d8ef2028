/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.apptimize;

public class ExperimentException extends Exception
{
    public ExperimentException( String message )
    {
        super( message );
    }
}
