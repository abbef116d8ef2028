/*
 * Registers JSON converters for DrawableComponent values, keyed by type identifier: the basic set
 * has three entries and the full set adds a file converter as a fourth. The chosen map goes to
 * ConverterChain for parsing and is also kept here for direct lookup, while convertBack wraps a
 * component using its own type key. A static block fills the type keys and builds two shared
 * schema maps when the class loads.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses {@link DrawableComponent} JSON representations.
 */
public class ConverterRegistry extends ConverterChain<DrawableComponent> {
    /**
     * Both are built once in the static block: sessionEvent maps three keys to SchemaType FIRST,
     * SECOND and THIRD, and userEvent adds a fourth entry using FileConverter.FLAGS.
     */
    public static SchemaType<JSONObject> sessionEvent;
    public static SchemaType<JSONObject> userEvent;

    private Map<String, BiConverter<?, ? extends DrawableComponent>> convertersByKey;

    private static Map<String, BiConverter<?, ? extends DrawableComponent>>
    baseConverters(final AppContext context) {
        // Each call returns a new mutable map, so fullConverters can add to it without touching
        // the map of another registry.
        final Map<String, BiConverter<?, ? extends DrawableComponent>> fixed =
            new HashMap<String, BiConverter<?, ? extends DrawableComponent>>();

        fixed.put(typeKeys[2], ConverterUtils.adapt(new BitmapJsonConverter(context)));

        fixed.put(typeKeys[1], ConverterUtils.adapt(MergeConverter.compose
                (new IntegerConverter(), new RgbColorConverter())));

        fixed.put(typeKeys[0], new StringConverter());

        return fixed;
    }


    private static Map<String, BiConverter<?, ? extends DrawableComponent>>
    fullConverters(final AppContext context) {
        final Map<String, BiConverter<?, ? extends DrawableComponent>> fixed = baseConverters(context);
        fixed.put(typeKeys[3], ConverterUtils.adapt(new FileConverter(context)));
        return fixed;
    }


    public static ConverterRegistry createFull(AppContext context) {
        return new ConverterRegistry(fullConverters(context));
    }


    public static ConverterRegistry createBasic(AppContext context) {
        return new ConverterRegistry(baseConverters(context));
    }


    /**
     * The parent keeps its own unmodifiable copy, while convertersByKey keeps the map itself; both
     * factories pass a freshly built map.
     */
    private ConverterRegistry(Map<String, BiConverter<?, ? extends DrawableComponent>> converters) {
        super(converters);
        this.convertersByKey = converters;
    }


    @Override
    public JSONObject convertBack(DrawableComponent component) throws JSONException {
        // The component supplies its type key and its JSON value, and it is given this registry
        // when producing that value.
        return wrap(component.getTypeKey(), component.toJsonValue(this));
    }


    /**
     * Returns null for an identifier with no registered converter.
     */
    public BiConverter<?, ? extends DrawableComponent> getConverter(final String identifier) {
        return convertersByKey.get(identifier);
    }

    static final String[] typeKeys;

    static {
        // Class initialization runs this block before createFull or createBasic can execute, so
        // typeKeys is set before any converter map is built.
        typeKeys = new String[] {decode(""), decode(""), decode(""), decode("")};

        ConverterRegistry.sessionEvent = new VariableMapBuilder()
                .put(decode(""), SchemaType.FIRST)
                .put(decode(""), SchemaType.SECOND)
                .put(decode(""), SchemaType.THIRD)
                .build();

        ConverterRegistry.userEvent = new VariableMapBuilder()
                .put(decode(""), SchemaType.FIRST)
                .put(decode(""), SchemaType.SECOND)
                .put(decode(""), SchemaType.THIRD)
                .put(decode(""), FileConverter.FLAGS)
                .build();
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
