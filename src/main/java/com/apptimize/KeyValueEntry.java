/*
 * Extends BaseEntry with a string key and value, read from JSON on construction, written back by
 * writeJson, and appended as JSON to an array held in a parent object. Equality compares only key
 * and value, and toString extends the base text with both, using a placeholder for null. Every
 * JSON field name and text fragment comes from the strings table, which the static block fills one
 * slot at a time.
 */
package com.apptimize;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class KeyValueEntry extends BaseEntry
{
    private String key;
    private String value;

    @SneakyThrows
    public KeyValueEntry( JSONObject json )
    {
        super( json );

        // With null JSON the base constructor still runs and key and value stay null; otherwise
        // getString makes both fields mandatory and throws when either is missing.
        if ( json != null )
        {
            key = json.getString( strings[1] );
            value = json.getString( strings[0] );
        }
    }

    @Override
    @SneakyThrows
    public void writeJson( JSONObject json )
    {
        super.writeJson( json );
        json.put( strings[6], key );
        json.put( strings[5], value );
    }

    @Override
    @SneakyThrows
    public void appendToArray( JSONObject json )
    {
        JSONArray array;

        // If the parent already has the checked key, its array is fetched; otherwise a new array
        // is attached to the parent first. In both cases this entry's JSON is appended.
        if ( json.has( strings[4] ) )
        {
            array = json.getJSONArray( strings[3] );
        }
        else
        {
            array = new JSONArray();
            json.put( strings[2], array );
        }

        array.put( this.toJson() );
    }

    @Override
    public boolean equals( Object other )
    {
        // instanceof also rejects null, and fields inherited from BaseEntry play no part in
        // equality.
        if ( !( other instanceof KeyValueEntry ) )
        {
            return false;
        }

        KeyValueEntry casted = ( KeyValueEntry )other;

        // Objects.equals treats two null keys, or two null values, as equal.
        return Objects.equals( key, casted.key ) && Objects.equals( value, casted.value );
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( super.toString() );
        builder.append( strings[10] );
        // A null field prints its placeholder string, strings[9] or strings[7], instead of being
        // passed to append.
        builder.append( key == null ? strings[9] : key );
        builder.append( strings[8] );
        builder.append( value == null ? strings[7] : value );

        return builder.toString();
    }

    /**
     * Eleven slots: 0 and 1 are read in the constructor, 2 to 4 in appendToArray, 5 and 6 in
     * writeJson, and 7 to 10 in toString.
     */
    private static final String[] strings;
    // Decodes the lookup strings by XOR-ing each character with a rotating key
    static
    {
        String[] result = new String[11];
        String obfuscated = "";

        int num = -1;
        int index = 0;
        decode:
        for (;;)
        {
        char[] structure = obfuscated.toCharArray();
        int length = structure.length;
        int position = 0;
        while ( position < length )
        {
            char c = structure[position];
            char mask;

            switch ( position % 5 )
            {
                case 0:
                    mask = '\t';
                    break;
                case 1:
                    mask = 'E';
                    break;
                case 2:
                    mask = 'D';
                    break;
                case 3:
                    mask = '\b';
                    break;
                default:
                    mask = '\003';
            }

            structure[position] = (char)(c ^ mask);
            position++;
        }

        String realString = (new String( structure )).intern();


        // num steps through -1, 0, 1 up to 9 while index steps through 0 to 10, so each pass
        // stores one string in the next slot; num 9 fills slot 10, publishes the array and exits
        // the labelled loop.
        switch ( num )
        {
            case 0:
                result[index] = realString;
                index = 2;
                obfuscated = "";
                num = 1;

                break;
            case 1:
                result[index] = realString;
                index = 3;
                obfuscated = "";
                num = 2;
                break;
            case 2:
                result[index] = realString;
                index = 4;
                obfuscated = "";
                num = 3;
                break;
            case 3:
                result[index] = realString;
                index = 5;
                obfuscated = "";
                num = 4;
                break;
            case 4:
                result[index] = realString;
                index = 6;
                obfuscated = "";
                num = 5;
                break;
            case 5:
                result[index] = realString;
                index = 7;
                obfuscated = "";
                num = 6;
                break;
            case 6:
                result[index] = realString;
                index = 8;
                obfuscated = "";
                num = 7;
                break;
            case 7:
                result[index] = realString;
                index = 9;
                obfuscated = "";
                num = 8;
                break;
            case 8:
                result[index] = realString;
                index = 10;
                obfuscated = "";
                num = 9;
                break;
            case 9:
                result[index] = realString;
                strings = result;

                break decode;

            default:
                result[index] = realString;
                index = 1;
                obfuscated = "";
                num = 0;
        }
        }
    }
}
