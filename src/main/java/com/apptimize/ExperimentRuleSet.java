/*
 * Holds an immutable list of rule conditions that can be read from and written to JSON. parse
 * turns each object of an optional array into a Condition, and writeTo emits the array only when
 * rules exist, so an empty set is written as an absent key. EMPTY is a shared instance with no
 * rules. The constructor copies its argument, so later changes to the caller's list do not reach
 * the rule set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class ExperimentRuleSet
{
    public static final ExperimentRuleSet EMPTY = new ExperimentRuleSet( Collections.<Condition>emptyList() );

    private final List<Condition> rules;

    public ExperimentRuleSet( List<Condition> rules )
    {
        this.rules = Collections.unmodifiableList( new ArrayList<>( rules ) );
    }

    /**
     * SneakyThrows lets checked JSON exceptions escape without a throws clause.
     */
    @SneakyThrows
    static ExperimentRuleSet parse( JSONObject json, SdkContext context )
    {
        List<Condition> rules = new ArrayList<>();
        // A missing or non-array value is treated as no rules and gives an empty set instead of an
        // error.
        JSONArray rulesList = json.optJSONArray( lookupStrings[0] );

        if ( rulesList != null )
        {
            for ( int index = 0; index != rulesList.length(); ++index )
            {
                rules.add( Condition.fromJson( rulesList.getJSONObject( index ), context ) );
            }
        }

        return new ExperimentRuleSet( rules );
    }

    @SneakyThrows
    void writeTo( JSONObject json )
    {
        if ( !rules.isEmpty() )
        {
            JSONArray rulesJson = new JSONArray();

            for ( Condition rule : rules )
            {
                rulesJson.put( rule.toJson() );
            }

            json.put( lookupStrings[1], rulesJson );
        }
    }

    List<Condition> getRules()
    {
        // The returned list is the unmodifiable copy, so callers cannot add or remove rules
        // through it.
        return rules;
    }

    private static final String[] lookupStrings;
    // Decodes the lookup strings by XOR-ing each character with a rotating key
    static
    {
        String[] result = new String[2];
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
                    mask = 'D';
                    break;
                case 1:
                    mask = '/';
                    break;
                case 2:
                    mask = 'b';
                    break;
                case 3:
                    mask = 'A';
                    break;
                default:
                    mask = 'a';
            }

            structure[position] = (char)(c ^ mask);
            position++;
        }

        String realString = (new String( structure )).intern();


        // The first pass (num -1) fills slot 0 through default; the second fills slot 1, publishes
        // the array and exits.
        switch ( num )
        {
            case 0:
                result[index] = realString;

                lookupStrings = result;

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
