package com.apptimize;

/**
 * Wraps a value; equality and hash code are those of the wrapped value.
 *
 */
public class ValueWrapper
{
    private Object value;
    
    ValueWrapper( Object value )
    {
        this.value = value;
    }
    
    public Object getValue()
    {
        return value;
    }
    
    public boolean equals( Object other )
    {
        if ( !( other instanceof ValueWrapper ) )
        {
            return false;
        }
        
        return value.equals( ( ( ValueWrapper )other ).value );
    }
    
    public int hashCode()
    {
        return value.hashCode();
    }
}
