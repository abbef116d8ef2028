/*
 * Converts between String and CharSequence. Only the conversion back to String turns null into an
 * empty string.
 */
package com.apptimize;

public class StringCharSequenceConverter implements BiConverter<String, CharSequence>
{
    @Override
    public String convertBack(CharSequence object)
    {
        // A null CharSequence becomes "". Any other value becomes its toString text.
        return (object == null) ? "" : object.toString();
    }

    @Override
    public CharSequence convert(String object)
    {
        // A String is already a CharSequence, so it is returned as it is, and null stays null.
        return object;
    }

    @Override
    public Class<String> getSourceType()
    {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType()
    {
        return CharSequence.class;
    }
}
