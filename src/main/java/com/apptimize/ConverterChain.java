/*
 * Turns a JSON object into a value of T by reading an identifier, looking up the converter
 * registered under it and feeding that converter the content stored in a nested object keyed by
 * the identifier. wrap builds a two-level object in the other direction. The converter map is
 * fixed at construction, and the field names come from a static table filled once when the class
 * loads.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts {@link JSONObject}s that name one of several registered converters,
 * and wraps values into such objects.
 */
public abstract class ConverterChain<T> implements BiConverter<JSONObject,T>
{
    private Map<String,BiConverter<?,? extends T>> converters;


    /**
     * Rejects an empty map, since getTargetType reads the first entry, then copies the map so
     * later changes to the caller's map do not reach this chain.
     */
    protected ConverterChain(Map<String,BiConverter<?,? extends T>> converters)
    {
        if(converters.size() == 0){
            throw new IllegalArgumentException(strings[4]);
        }

        this.converters = Collections.unmodifiableMap(new HashMap<>(converters));
    }


    /**
     * Capturing S lets the value be checked against the converter's declared source type before
     * the cast; a mismatch becomes a JSONException naming both the type and the value.
     */
    private <S> T convertValue(BiConverter<S,? extends T> converter,Object value) throws JSONException
    {
        final Class<S> type = converter.getSourceType();

        try{
            if(!type.isInstance(value)){
                throw new JSONException(strings[3]+type+strings[2]+value);
            }
        } catch(IllegalArgumentException error){
            throw error;
        }

        return converter.convert(type.cast(value));
    }


    /**
     * The output gets uid as a plain field and also as the key of an inner object that carries
     * nested.
     */
    protected JSONObject wrap(String uid,Object nested) throws JSONException
    {
        final JSONObject output = new JSONObject();
        output.put(strings[6],uid);

        final JSONObject content = new JSONObject();
        content.put(strings[5],nested);
        output.put(uid,content);

        return output;
    }


    @Override
    public T convert(JSONObject input) throws JSONException
    {
        // A missing identifier, nested object or content field makes the org.json getters throw
        // JSONException before any converter lookup happens.
        final String identifier = input.getString(strings[1]);

        final JSONObject nested = input.getJSONObject(identifier);
        final Object content = nested.get(strings[0]);

        final BiConverter<?,? extends T> converter = converters.get(identifier);
        // An unknown identifier fails here with a JSONException rather than passing null on.
        if(converter == null){
            throw new JSONException("no converter for " + identifier);
        }

        return convertValue(converter,content);
    }


    @Override
    public Class<JSONObject> getSourceType()
    {
        return JSONObject.class;
    }


    @Override
    public Class<? extends T> getTargetType()
    {
        // Returns the target type of whichever converter comes first in the map's iteration order;
        // the constructor guarantees there is at least one.
        return converters.entrySet().iterator().next().getValue().getTargetType();
    }

    private static final String[] strings;

    static
    {
        strings = new String[]{
            decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode("")
        };
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String value)
    {
        final char[] chars = value.toCharArray();
        for(int i = 0; i < chars.length; i++){
            final int key;
            switch(i % 5){
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
