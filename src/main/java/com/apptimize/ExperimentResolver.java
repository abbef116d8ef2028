/*
 * Turns typed value sources into experiment candidates and keyed variables. buildEffects maps the
 * source type to a one-element effect list, or for list sources to one event per config entry.
 * buildConfig wraps those effects in a Candidate with default settings and an empty rule set, and
 * buildResult pairs that candidate with the request's origin. putResultById and putVariableWithId
 * store results in maps the caller owns, and collectVariablesByKey gathers control-variant values
 * for chosen experiment names. A null from any step means the source had no usable value, and the
 * caller skips it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentResolver
{
    public static void putResultById( ExperimentRequest request, Map<Long, ExperimentResult> results )
    {
        // Keyed by the source id, so an existing entry for that id is replaced; nothing is stored
        // when the source yields no candidate.
        long id = request.source.getId();
        ExperimentResult entry = buildResult( request );
        if ( null == entry )
        {
            return;
        }
        results.put( id, entry );
    }

    public static void putVariableWithId( ExperimentRequest request, Map<String, KeyedVariable> results, Map<String, Long> variantIdsByName )
    {
        String key = request.key;
        long variantId = request.source.getId();
        ExperimentResult entry = buildResult( request );
        // Skips a null result and also a candidate with no effects, which a list source with no
        // entries produces, before element 0 is read.
        if ( null == entry || entry.candidate.getEffects().isEmpty() )
        {
            return;
        }
        // Only the first effect is examined, which for scalar sources is the only one; if it is
        // not a KeyedVariable, both maps are left untouched.
        BuildFlags variableCast = entry.candidate.getEffects().get( 0 );
        if ( variableCast instanceof KeyedVariable )
        {
            KeyedVariable variable = ( KeyedVariable )variableCast;
            String variableKey = variable.getKey();
            // Both maps are keyed by the variable's own key, so a later request with the same
            // variable key overwrites both entries together.
            results.put( variableKey, variable );
            variantIdsByName.put( variableKey, variantId );
        }
    }

    public static ExperimentResult buildResult( ExperimentRequest request )
    {
        Candidate config = buildConfig( request.source, request.key );
        if ( null == config )
        {
            return null;
        }
        return new ExperimentResult( config, request.origin );
    }

    private static Candidate buildConfig( ValueSource source, String key )
    {
        long variantId = source.getId();
        // The name is strings[0] followed by the id; for example, id 42 gives strings[0] + "42".
        String variantName = strings[0] + String.valueOf( variantId );

        List<BuildFlags> listBuildFlags = buildEffects( source, key );
        if ( null == listBuildFlags )
        {
            return null;
        }

        return new Candidate( ExperimentDefaults.DEFAULT
                , ExperimentRuleSet.EMPTY
                , variantId
                , null
                , key
                , null
                , variantName
                , listBuildFlags
                , null
                , 1
                , null
                , null );
    }

    public static List<BuildFlags> buildEffects( ValueSource source, String key )
    {
        // The boolean value is used with no null check, unlike the String, Integer and Double
        // sources, where a null value makes the whole build return null.
        if ( source instanceof BooleanSource )
        {
            return Collections.<BuildFlags>singletonList( new BooleanVariable( key
                    , ( ( BooleanSource )source ).getValue()
                    , false
                    , ExperimentDefaults.DEFAULT
                    , ExperimentRuleSet.EMPTY ) );
        }
        else if ( source instanceof StringSource )
        {
            String validValue = ( ( StringSource )source ).getValue();
            if ( null == validValue )
            {
                return null;
            }

            return Collections.<BuildFlags>singletonList( new StringVariable( key, validValue, false, ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY ) );
        }
        else if ( source instanceof IntegerSource )
        {
            Integer validValue = ( ( IntegerSource )source ).getValue();
            if ( null == validValue )
            {
                return null;
            }

            return Collections.<BuildFlags>singletonList( new IntegerVariable( key, validValue, false, ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY ) );
        }
        else if ( source instanceof DoubleSource )
        {
            Double validValue = ( ( DoubleSource )source ).getValue();
            if ( null == validValue )
            {
                return null;
            }

            return Collections.<BuildFlags>singletonList( new DoubleVariable( key, validValue, false, ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY ) );
        }
        else if ( source instanceof ListSource )
        {
            ListSource cast = ( ( ListSource )source );

            List<BuildFlags> results = new ArrayList<>();
            // Flattens every entry of every section, in order, into one list; no sections or no
            // entries gives an empty list, not null.
            for ( ConfigSection section : cast.getValue() )
            {
                for ( ConfigEntry configEntry : section.entries )
                {
                    results.add( new ViewNodeEvent( configEntry, ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY ) );
                }
            }
            return results;
        }

        // An unknown source type is treated as a programming error rather than a missing value, so
        // it throws instead of returning null.
        throw new IllegalArgumentException( strings[1] );
    }

    /**
     * Collects the keyed variables of the given keys from the context's value collection.
     */
    public static Map<String, KeyedVariable> collectVariablesByKey( ExperimentContext context, Set<String> keys )
    {
        Map<String, KeyedVariable> variables = new HashMap<>();
        // When the context data is of another type, the result is an empty modifiable map rather
        // than null.
        if ( !( context.getData() instanceof ExperimentData ) )
        {
            return variables;
        }

        ExperimentData values = ( ExperimentData )context.getData();

        for ( Experiment experiment : values.getExperiments() )
        {
            if ( !keys.contains( experiment.getName() ) )
            {
                continue;
            }

            ValueSource source = experiment.getControlVariant();
            if ( source == null )
            {
                continue;
            }

            List<BuildFlags> effects = buildEffects( source, experiment.getName() );
            BuildFlags effect = null == effects || effects.isEmpty() ? null : effects.get( 0 );

            if ( effect == null || !( effect instanceof KeyedVariable ) )
            {
                continue;
            }

            KeyedVariable variable = ( KeyedVariable )effect;
            // Keyed by the variable's key, so if two matching experiments produce the same key,
            // only the later one stays in the map.
            variables.put( variable.getKey(), variable );
        }

        return variables;
    }

    /**
     * Filled by the static block below: slot 0 is the candidate-name prefix and slot 1 the message
     * for unknown source types.
     */
    private static final String[] strings;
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
                    mask = 'm';
                    break;
                case 1:
                    mask = 'b';
                    break;
                case 2:
                    mask = '0';
                    break;
                case 3:
                    mask = '2';
                    break;
                default:
                    mask = '\033';
            }

            structure[position] = (char)(c ^ mask);
            position++;
        }

        String realString = (new String( structure )).intern();


        // num starts at -1, so the first pass hits default, fills slot 0, moves to slot 1 and sets
        // num to 0; the second pass fills slot 1, publishes the array and leaves the labelled
        // loop.
        switch ( num )
        {
            case 0:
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
