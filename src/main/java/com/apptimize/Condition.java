/*
 * Parses condition trees from JSON, writes them back, and evaluates them against an Element
 * context using three-valued logic, where a null Boolean means undefined. fromJson maps the
 * operator to a ValueType through operatorTypes, and that type decides which JSON key holds the
 * operand and how it is stored: a child list, a list, a set, a map or a single value. It accepts
 * at most one value source. evaluate dispatches on the same type: compound conditions recurse into
 * their children, key lookups consult the context's AttributeSource, and the rest resolve a
 * left-hand value from the source and compare it with the stored operand. getKeys walks the same
 * tree to collect URLs built from templates, and the string table filled in the last static block
 * supplies the JSON keys and log text.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {

    static final String logTag = Condition.class.getSimpleName();

    /**
     * Chosen from the operator by typeOf and fixed at construction. It decides how value is cast
     * in toJson, evaluate and collectKeys, so the shape of value must always match it.
     */
    private ValueType valueType;
    /**
     * Produces the left-hand value and may be null; evaluate returns undefined when a single,
     * list, set or map condition has none.
     */
    private ActionBase valueSource;
    private Operator operator;
    /**
     * Right-hand operand, shaped by valueType: an unmodifiable list of child Conditions (entries
     * may be null), a list of strings, numbers and nulls, a set of strings, a string map, or a
     * single string or number. It is null when the JSON gave none.
     */
    private Object value;
    private SdkContext environment;

    /**
     * Private, so every instance comes from fromJson with valueType already derived from operator.
     */
    private Condition(ValueType valueType, ActionBase valueSource, Operator operator, Object value, SdkContext environment) {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.environment = environment;
    }

    /**
     * Each of five optional string keys selects a different source class. When several are present
     * the last one checked wins the assignment, but the operand count check at the end then
     * rejects the whole object with JSONException, so in effect at most one is accepted. That
     * check runs after the value is parsed, so a rejected object's children are still parsed
     * first.
     */
    public static Condition fromJson(JSONObject json, SdkContext environment) throws JSONException {
        ActionBase valueSource = null;
        String literal = json.optString(strings[65], null);
        if (literal != null) {
            valueSource = new FilterNode(literal);
        }
        String string = json.optString(strings[55], null);
        if (string != null) {
            valueSource = new VariableNode(string);
        }
        String number = json.optString(strings[57], null);
        if (number != null) {
            valueSource = new NumberSource(number);
        }
        String expression = json.optString(strings[61], null);
        if (expression != null) {
            valueSource = new MapValueNode(expression, environment);
        }
        String sourceKey = json.optString(strings[53], null);
        if (sourceKey != null) {
            valueSource = new KeyedSource(sourceKey);
        }

        // typeOf maps the operator to its value kind; an operator absent from operatorTypes yields
        // INVALID, which falls through to the final else branch below.
        Operator operator = operatorFromString(json.optString(strings[67]));
        ValueType valueType = typeOf(operator);
        Object value = null;

        if (valueType == ValueType.COMPOUND) {
            JSONArray childArray = json.optJSONArray(strings[56]);
            if (childArray != null) {
                List<Condition> list = new ArrayList<>();
                int i = 0;
                while (i != childArray.length()) {
                    // A child that fails to parse is kept as a null placeholder so positions stay
                    // aligned, and evaluateList treats it as undefined. This includes a JSON null
                    // entry, for which getJSONObject throws.
                    try {
                        list.add(fromJson(childArray.getJSONObject(i), environment));
                    } catch (Exception e) {
                        list.add(null);
                    }
                    i++;
                }
                value = Collections.unmodifiableList(list);
            }
        } else if (valueType == ValueType.LIST) {
            JSONArray arrayValue = json.optJSONArray(strings[63]);
            if (arrayValue != null) {
                List<Object> list = new ArrayList<>();
                int i = 0;
                while (i != arrayValue.length()) {
                    // Only strings and numbers survive; booleans, objects and nulls become null,
                    // which matchList reads as undefined unless a later element matches. For ["a",
                    // true, 3] the stored list is ["a", null, 3].
                    if (!arrayValue.isNull(i) && (arrayValue.get(i) instanceof String || arrayValue.get(i) instanceof Number)) {
                        list.add(arrayValue.get(i));
                    } else {
                        list.add(null);
                    }

                    i++;
                }
                value = Collections.unmodifiableList(list);
            }
        } else if (valueType == ValueType.SET && (operator == Operator.INTERSECTS)) {
            JSONArray arrayValue = json.optJSONArray(strings[58]);
            if (arrayValue != null) {
                Set<String> set = new HashSet<>();
                int i = 0;
                // Numbers are stored as their toString form so they can meet string members in
                // matchSet, e.g. 42 becomes "42". Anything else adds a null entry, and a HashSet
                // keeps only one null however many such items appear.
                while (i != arrayValue.length()) {
                    if (!arrayValue.isNull(i) && arrayValue.get(i) instanceof String) {
                        set.add((String) arrayValue.get(i));
                    } else if (!arrayValue.isNull(i) && ((arrayValue.get(i) instanceof Integer) || arrayValue.get(i) instanceof Number)) {
                        set.add(arrayValue.get(i).toString());
                    } else {
                        set.add(null);
                    }
                    i++;
                }
                value = Collections.unmodifiableSet(set);
            }
        } else if (valueType == ValueType.MAP && (operator == Operator.IN_VERSION_RANGE)) {
            JSONObject objectValue = json.optJSONObject(strings[60]);
            // JsonUtils.toTypedMap converts the object to a String-valued map, wrapped read-only;
            // matchVersionMap later builds a VersionMatcher from it.
            if (objectValue != null) {
                value = Collections.unmodifiableMap(JsonUtils.toTypedMap(objectValue, String.class));
            }
        } else if (valueType == ValueType.SINGLE || valueType == ValueType.KEY_LOOKUP) {
            // allow any arbitrary value, but leave out if not specified
            if (!json.isNull(strings[62])) {
                // For KEY_LOOKUP this is the key name, or for the operator-validity checks an
                // operator name, read by evaluateCondition. Values that are neither string nor
                // number are dropped to null, which evaluateCondition treats as absent.
                value = json.get(strings[54]);
                if (!(value instanceof String) && !(value instanceof Number)) {
                    value = null;
                }
            }
        } else {
            // Reached for INVALID types. The raw value is kept unchecked, and evaluate returns
            // undefined for such a condition anyway.
            AppLogger.logInfo(logTag, strings[64]);
            value = json.opt(strings[59]);
        }
        // Rejects a condition that gives more than one of these operands
        int operands = countNonNull(literal, string, number, expression, sourceKey);
        if (operands > 1) {
            throw new JSONException(strings[66]);
        }
        return new Condition(valueType, valueSource, operator, value, environment);
    }

    /**
     * Mirrors fromJson: the source writes its own key through applyJson, the operator is written
     * by name, and the value goes under a key chosen by valueType. A null value writes no value
     * key at all.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (valueSource != null) {
            valueSource.applyJson(json);
        }
        json.put(strings[87], operatorName(operator));
        if (value != null) {
            if (valueType == ValueType.COMPOUND) {
                List<Condition> elements = (List<Condition>) value;
                JSONArray jsonArray = new JSONArray();
                for (Condition element : elements) {
                    // Null placeholders from failed child parses become JSON null, which fromJson
                    // turns back into null placeholders because getJSONObject throws on them.
                    if (element == null) {
                        jsonArray.put(JSONObject.NULL);
                    } else {
                        jsonArray.put(element.toJson());
                    }
                }
                json.put(strings[83], jsonArray);
            } else if (valueType == ValueType.LIST) {
                List<Object> elements = (List<Object>) value;
                JSONArray jsonArray = new JSONArray();
                for (Object element : elements) {
                    jsonArray.put(element);
                }
                json.put(strings[86], jsonArray);
            } else if (valueType == ValueType.SET) {
                Set<String> elements = (Set<String>) value;
                JSONArray jsonArray = new JSONArray();
                for (String element : elements) {
                    jsonArray.put(element);
                }
                json.put(strings[84], jsonArray);
            } else if ((valueType == ValueType.MAP) && (operator == Operator.IN_VERSION_RANGE)) {
                Map<String, String> elements = (Map<String, String>) value;
                json.put(strings[85], new JSONObject(elements));
            } else {
                // Single and key-lookup values, and the raw values of INVALID conditions, are
                // written as they are.
                json.put(strings[88], value);
            }
        }
        return json;
    }

    /**
     * Serialises in list order; a failure in any element's toJson aborts the whole array.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Condition condition : conditions) {
            jsonArray.put(condition.toJson());
        }
        return jsonArray;
    }

    /**
     * Only single and list conditions are reported, with the value resolved against the context
     * added; other types return null, which toJsonArrayFor skips. With no source, the put receives
     * null, and org.json's put removes the key rather than storing it. Resolving may reset the
     * source as a side effect.
     */
    public JSONObject toJsonWith(Element context) throws JSONException {
        if ((valueType != ValueType.SINGLE) && (valueType != ValueType.LIST)) {
            return null;
        }
        JSONObject json = toJson();
        json.put(strings[89], valueSource == null ? null : resolveValue(context));
        return json;
    }

    /**
     * Keeps only conditions that evaluate to TRUE; FALSE and undefined are both dropped. Condition
     * does not override equals here, so the set works by identity and a repeated reference appears
     * once.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, Element context) {
        Set<Condition> result = new HashSet<>();
        for (Condition condition : conditions) {
            Boolean matches = condition.evaluate(context);
            if (matches != null && matches) {
                result.add(condition);
            }
        }
        return result;
    }

    /**
     * Complement of filterMatching, so it includes both FALSE and undefined conditions. Each
     * condition is evaluated once, inside filterMatching.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, Element context) {
        Set<Condition> result = new HashSet<>(conditions);
        result.removeAll(filterMatching(conditions, context));
        return result;
    }

    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, Element context) throws JSONException {
        JSONArray arrayValue = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject jsonObject = condition.toJsonWith(context);
            if (jsonObject != null) {
                arrayValue.put(jsonObject);
            }
        }
        return arrayValue;
    }

    // may return null if the condition can't be evaluated
    public Boolean evaluate(Element context) {
        // Dispatch order matters. INVALID is handled first, then compound and key-lookup types,
        // which need no source. Only after that comes the source check for single, list, set and
        // map.
        if (valueType == ValueType.INVALID) {
            AppLogger.logInfo(logTag, strings[29]);
            return null;
        }
        if (valueType != ValueType.SINGLE && (valueType != ValueType.LIST)
                && valueType != ValueType.MAP
                && valueType != ValueType.SET) {
            if (valueType == ValueType.COMPOUND) {
                return evaluateList(context);
            }
            if (valueType == ValueType.KEY_LOOKUP) {
                // Key lookups read from the context's AttributeSource, not from valueSource.
                return evaluateCondition(context.getSource());
            }
            AppLogger.logError(logTag, strings[30] + valueType);
            return null;
        } else if (valueSource == null) {
            AppLogger.logWarningTagged(logTag, strings[28]);
            return null;
        }

        // accepts picks the string comparison mode passed down to compareStrings: false means
        // case-insensitive equality only, true means part-wise numeric comparison through
        // compareVersions. It is taken before resolveValue, which may reset the source.
        boolean matchAll = valueSource.accepts(context);
        Object lhsValue = resolveValue(context);
        // An unresolvable left side makes the whole condition undefined rather than false.
        if (lhsValue == null) {
            return null;
        }
        if (valueType == ValueType.SINGLE) {
            return matchValue(lhsValue, matchAll);
        }
        if (valueType == ValueType.LIST) {
            return matchList(lhsValue, matchAll);
        }
        if (valueType == ValueType.SET) {
            return matchSet(lhsValue);
        }
        // Only MAP remains here, since the type check above admits just four types.
        return matchVersionMap(lhsValue);
    }

    /**
     * The type guard protects the caller's dispatch; the null check repeats evaluate's so that a
     * direct call on a missing left side is still undefined.
     */
    private Boolean matchValue(Object lhsValue, boolean matchAll) {
        if (valueType != ValueType.SINGLE) throw new IllegalStateException();

        if (lhsValue == null) {
            AppLogger.logInfo(logTag, strings[48]);
            return null;
        }
        return compareValues(lhsValue, operator, value, matchAll);
    }

    private static Boolean compareValues(Object lhs, Operator operator, Object rhs, boolean matchAll) {
        // shared by single values and list elements; a numeric side turns a numeric string
        // on the other side into a number before comparing
        if (lhs == null) {
            return null;
        }
        // Example: lhs 5 with rhs "5.0" turns rhs into 5.0, and compareDoubles with EQUALS returns
        // true. With rhs "abc" the parse fails, rhs stays a string, and the type check below
        // returns undefined.
        if (lhs instanceof Number && rhs instanceof String) {
            try {
                rhs = Double.valueOf((String) rhs);
            } catch (NumberFormatException e) {
                // keep the original operand
            }
        }
        // Symmetric case: lhs "10" against rhs 9 becomes 10.0 and compares numerically, so
        // GREATER_THAN is true.
        if (lhs instanceof String && rhs instanceof Number) {
            try {
                lhs = Double.valueOf((String) lhs);
            } catch (NumberFormatException e) {
                // keep the original operand
            }
        }
        // After coercion both sides must be of the same kind. A mismatch is logged and yields
        // undefined, and so does a null right side for a string or number left side.
        if ((lhs instanceof String) && rhs != null) {
            if (!(rhs instanceof String)) {
                AppLogger.logWarning(logTag, strings[40] + rhs + strings[39] + rhs.getClass() + strings[35]);
                return null;
            }
            return compareStrings((String) lhs, operator, (String) rhs, matchAll);
        } else if (!(lhs instanceof String) && (lhs instanceof Number) && rhs != null) {
            if (!(rhs instanceof Number)) {
                AppLogger.logWarning(logTag, strings[44] + rhs + strings[43] + rhs.getClass() + strings[36]);
                return null;
            }
            return compareDoubles(((Number) lhs).doubleValue(), operator, ((Number) rhs).doubleValue());
        } else if (lhs instanceof String) {
            AppLogger.logWarning(logTag, strings[37]);
            return null;
        } else if ((lhs instanceof Number)) {
            AppLogger.logWarning(logTag, strings[38]);
            return null;
        } else if (lhs instanceof Boolean) {
            // Booleans support only two forms: IS_TRUE with no operand, or a comparison against
            // one of two fixed strings mapped to true and false. Any other string is undefined.
            if (rhs == null && (operator == Operator.IS_TRUE)) {
                // with no operand, the boolean itself is the result
                return (Boolean) lhs;
            }

            // a boolean is only compared against a string operand
            if (!(lhs instanceof Boolean) || !(rhs instanceof String)) {
                return null;
            } else if (rhs.equals(strings[42])) {
                rhs = true;
            } else if (rhs.equals(strings[41])) {
                rhs = false;
            } else {
                AppLogger.logWarning(logTag, strings[45] + rhs);
                return null;
            }
            return compareBooleans((Boolean) lhs, operator, (Boolean) rhs);
        } else {
            // Other left types, such as maps or lists, are not comparable here.
            return null;
        }
    }

    /**
     * Only EQUALS is defined; any other operator, NOT_EQUALS included, is logged and gives
     * undefined.
     */
    private static Boolean compareBooleans(boolean lhs, Operator operator, boolean rhs) {
        AppLogger.logVerboseTagged(logTag, strings[31] + operatorName(operator) + strings[34] + lhs + strings[33] + rhs);
        if (operator == Operator.EQUALS) {
            return lhs == rhs;
        } else {
            AppLogger.logWarning(logTag, strings[32] + operator);
            return null;
        }
    }

    /**
     * Comparisons use a tolerance of 1e-8 on the difference. Example: 3.0 against 3.000000001
     * gives a difference of -1e-9, so EQUALS and LESS_THAN_OR_EQUAL are true while LESS_THAN is
     * false. Operators outside the six comparisons return undefined.
     */
    private static Boolean compareDoubles(double lhs, Operator operator, double rhs) {
        AppLogger.logVerboseTagged(logTag, strings[27] + operatorName(operator) + strings[25] + lhs + strings[26] + rhs);
        double difference = lhs - rhs;
        double epsilon = 0.00000001;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return difference > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return difference < epsilon;
        } else {
            return null;
        }
    }

    /**
     * Regex operators apply in both modes. Otherwise, with matchAll false, only EQUALS and
     * NOT_EQUALS work and they ignore case ("ABC" equals "abc"), while an ordering operator
     * returns undefined. With matchAll true, all six comparisons go through compareVersions.
     */
    private static Boolean compareStrings(String lhs, Operator operator, String rhs, boolean matchAll) {
        AppLogger.logVerboseTagged(logTag, strings[22] + operatorName(operator) + strings[21] + lhs + strings[23] + rhs);
        if (operator == Operator.MATCHES_REGEX) {
            return matchRegex(lhs, rhs);
        } else if (operator == Operator.NOT_MATCHES_REGEX) {
            Boolean matches = matchRegex(lhs, rhs);
            if (matches == null) {
                return null;
            } else {
                return !matches;
            }
        } else if (!matchAll) {
            if (operator == Operator.EQUALS) {
                return lhs.toLowerCase().equals(rhs.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !lhs.toLowerCase().equals(rhs.toLowerCase());
            }
            return null;
        } else {
            // A part that Integer.parseInt rejects, for example one too large for an int, throws
            // here. It is logged and the comparison falls through to undefined.
            try {
                if (operator == Operator.EQUALS) {
                    return compareVersions(lhs, rhs) == 0;
                } else if (operator == Operator.NOT_EQUALS) {
                    return compareVersions(lhs, rhs) != 0;
                } else if (operator == Operator.GREATER_THAN) {
                    return compareVersions(lhs, rhs) > 0;
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(lhs, rhs) >= 0;
                } else if (operator == Operator.LESS_THAN) {
                    return compareVersions(lhs, rhs) < 0;
                } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(lhs, rhs) <= 0;
                }
            } catch (NumberFormatException e) {
                AppLogger.logErrorWithThrowable(logTag, strings[24], e);
            }
            return null;
        }
    }

    /**
     * The whole lhs must match, not a substring, and case is ignored. An invalid pattern is logged
     * and gives undefined, which NOT_MATCHES_REGEX passes through rather than inverting. The
     * pattern is compiled on every call.
     */
    private static Boolean matchRegex(String lhs, String rhs) {
        try {
            Pattern pattern = Pattern.compile(rhs, Pattern.CASE_INSENSITIVE);
            return pattern.matcher(lhs).matches();
        } catch (PatternSyntaxException e) {
            AppLogger.logErrorTagged(logTag, strings[11] + rhs);
            return null;
        }
    }

    /**
     * Recurses through compound children, skipping null placeholders; every other condition
     * contributes the URL from resolveSourceKey. A null result and an empty string are both
     * skipped, and duplicates collapse in the set.
     */
    private void collectKeys(Set<String> keys, Element context)
            throws ExperimentException, MalformedURLException, UnsupportedEncodingException {
        if (value != null && (valueType == ValueType.COMPOUND)) {
            List<Condition> listValue = (List<Condition>) value;
            for (Condition condition : listValue) {
                if (condition != null) {
                    condition.collectKeys(keys, context);
                }
            }
        } else {
            String key = resolveSourceKey(context);
            if (key == null || "".compareTo(key) == 0)
                return;
            keys.add(key);
        }
    }

    /**
     * Only a KeyedSource yields a key: its path names an attribute on the context's source whose
     * value is a URL template. A null path or a missing attribute throws ExperimentException,
     * which aborts getKeys entirely. A non-string attribute fails the cast with
     * ClassCastException.
     */
    private String resolveSourceKey(Element context)
            throws ExperimentException, MalformedURLException, UnsupportedEncodingException {
        if (valueSource instanceof KeyedSource) {
            String path = ((KeyedSource) valueSource).getPath();
            String template = null;
            if (path != null) {
                template = (String) context.getSource().getAttributes().get(path);
            }
            if (template == null) {
                throw new ExperimentException(strings[78]);
            }
            return buildUrl(template, context.getMetadata(), context.getVersion());
        } else {
            return null;
        }
    }

    /**
     * Build URL from a template and passed values.
     */
    public static String buildUrl(String template, Map<String, Object> values, int devicePrcnt)
            throws MalformedURLException, UnsupportedEncodingException {
        // A missing placeholder value makes the whole result null. Otherwise the filled template
        // must parse as a URL, or MalformedURLException propagates. The integer is then appended
        // as a query parameter named by strings[4].
        String url = substitutePlaceholders(template, values);
        if (url == null) {
            return null;
        }

        return appendQuery(new URL(url), strings[4], Integer.toString(devicePrcnt)).toString();
    }

    /**
     * Substitute placeholders in string using given values.
     * If value for matching placeholder is not provided return null.
     *
     * @param str format string containing placeholders
     * @param values map of values to be substituted in string
     * @return filled in format string, otherwise return null
     */
    static String substitutePlaceholders(String str, Map<String, Object> values) throws UnsupportedEncodingException {
        // The first group of each match is the lookup key into values. The value's toString is
        // URL-encoded with the charset named by strings[76] before insertion.
        String template = str;
        Pattern pattern = Pattern.compile(strings[77]);
        Matcher matcher = pattern.matcher(template);
        while (matcher.find()) {
            Object value = values.get(matcher.group(1));
            if (value == null) {
                return null;
            }
            String encodedValue = URLEncoder.encode(value.toString(), strings[76]);
            template = matcher.replaceFirst(encodedValue);
            // replaceFirst returns a new string, so a fresh matcher is built, and its region
            // starts just past the inserted text so the scan resumes after it.
            int searchFrom = matcher.start(0) + encodedValue.length();
            matcher = pattern.matcher(template);
            matcher.region(searchFrom, template.length());
        }
        return template;
    }


    /**
     * Append to URL passed in string query: parameter and its value.
     */
    static URL appendQuery(URL url, String parameter, String value) throws MalformedURLException, UnsupportedEncodingException {
        // The parameter and value are each URL-encoded and concatenated onto the full URL string.
        // The combined string is parsed again, so a malformed result throws MalformedURLException.
        String query = url.getQuery();
        String separator = (query == null || query.length() == 0) ? "" : "";
        String addQuery = separator + URLEncoder.encode(parameter.toString(), strings[19])
                + "" + URLEncoder.encode(value.toString(), strings[20]);
        return new URL(url.toString() + addQuery);
    }

    /**
     * Returns a fresh set on each call; exceptions from template lookup, URL building or encoding
     * propagate unchanged.
     */
    public Set<String> getKeys(Element context)
            throws ExperimentException, MalformedURLException, UnsupportedEncodingException {
        Set<String> keys = new HashSet<>();
        collectKeys(keys, context);
        return keys;
    }

    /**
     * Walks both strings in step over successive matches of versionPattern, parsing each as an
     * int. Once one side runs out, its parts count as 0, and the loop ends when both are
     * exhausted. Example: parts 1,2 against 1,2,0 compare equal, and 1,10 against 1,9 returns 1 at
     * the second part. The only results are -1, 0 and 1.
     */
    static int compareVersions(String a, String b) {
        Matcher aMatcher = versionPattern.matcher(a);
        Matcher bMatcher = versionPattern.matcher(b);
        boolean aMatch = true;
        boolean bMatch = true;
        while (aMatch || bMatch) {
            int aPart = 0;
            aMatch = aMatcher.find();
            if (aMatch) {
                aPart = Integer.parseInt(aMatcher.group());
            }
            int bPart = 0;
            bMatch = bMatcher.find();
            if (bMatch) {
                bPart = Integer.parseInt(bMatcher.group());
            }

            if (aPart < bPart) {
                return -1;
            } else if (aPart > bPart) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Compiled once when the class loads, by calling decode directly rather than through the
     * string table, which is filled later in class initialisation.
     */
    private final static Pattern versionPattern = Pattern.compile(decode(""));

    /**
     * Membership has three outcomes. It is TRUE on the first element equal to lhs, either by
     * equals or by compareValues with EQUALS, so 5 matches "5". It is undefined if a null or
     * incomparable element was seen and nothing matched, and FALSE otherwise. NOT_IN negates a
     * definite answer; undefined stays undefined for both operators.
     */
    private Boolean matchList(Object lhsValue, boolean matchAll) {
        if (valueType != ValueType.LIST) throw new IllegalStateException();
        if (value == null) {
            return null;
        }
        List<Object> setValue = (List<Object>) value;

        if (lhsValue == null) {
            AppLogger.logInfo(logTag, strings[74]);
            return null;
        }

        AppLogger.logVerboseTagged(logTag, strings[69] + operatorName(operator) + strings[75] + lhsValue + strings[73] + setValue);

        // Example: lhs "b" with ["a", null, "b"] ends TRUE, so IN is true and NOT_IN false; with
        // ["a", null] it stays undefined. An empty list gives FALSE, which makes NOT_IN true.
        Object possibleOutcomeisTrue = Boolean.FALSE;
        for (Object element : setValue) {
            if (element == null) {
                possibleOutcomeisTrue = null;
                AppLogger.logVerboseTagged(logTag, strings[68] + lhsValue + strings[72]);
                continue;
            } else if ((lhsValue.equals(element))) {
                possibleOutcomeisTrue = Boolean.TRUE;
                AppLogger.logVerboseTagged(logTag, strings[70] + lhsValue + strings[71] + element);
                break;
            }
            // A FALSE here does not clear an earlier undefined; only a later match overrides it.
            Boolean success = compareValues(lhsValue, Operator.EQUALS, element, matchAll);
            if (success == null) {
                possibleOutcomeisTrue = null;
            } else if (success) {
                possibleOutcomeisTrue = Boolean.TRUE;
                break;
            }
        }

        if (possibleOutcomeisTrue == null) {
            return null;
        } else if (operator == Operator.NOT_IN) {
            return !(Boolean) possibleOutcomeisTrue;
        } else if (operator == Operator.IN) {
            return (Boolean) possibleOutcomeisTrue;
        } else {
            return null;
        }
    }

    /**
     * The left value must be a Set of strings, or the cast throws ClassCastException. The result
     * is true when the two sets share any member, so an empty configured or left set gives false.
     */
    private Boolean matchSet(Object lhsValue) {
        if (valueType != ValueType.SET) throw new IllegalStateException();
        if (value == null) return null;

        Set<String> setValue = (Set<String>) value;
        if (lhsValue == null) {
            AppLogger.logInfo(logTag, strings[7]);
            return null;
        }

        AppLogger.logVerboseTagged(logTag, strings[5] + operatorName(operator) + strings[6] + lhsValue + strings[8] + setValue);

        Set<String> lhsSet = (Set<String>) lhsValue;
        Set<String> intersection = new HashSet<>(setValue);
        intersection.retainAll(lhsSet);
        return new Boolean(!intersection.isEmpty());
    }

    private Boolean matchVersionMap(Object lhsValue) {

        if (valueType != ValueType.MAP) throw new IllegalStateException();
        if (operator != Operator.IN_VERSION_RANGE) {
            AppLogger.logWarningTagged(logTag, strings[18] + operator);
            return null;
        }
        if (value == null) {
            return null;
        }
        Map<String, String> setValue = (Map<String, String>) value;
        List<Map<String, String>> installedVersions = (List<Map<String, String>>) lhsValue;
        if (lhsValue == null) {
            AppLogger.logInfo(logTag, strings[16]);
            return null;
        }

        AppLogger.logVerboseTagged(logTag, strings[14] + operatorName(operator) + strings[17] + lhsValue + strings[15] + setValue);

        // Built once from the configured map and reused for every installed entry; an empty
        // installed list falls through to false.
        VersionMatcher matcher = new VersionMatcher(setValue);
        // true as soon as one installed entry compares non-negative against the configured map
        for (Map<String, String> element : installedVersions) {
            if (matcher.compare(new VersionMatcher(element), new VersionOrder()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines child results with three-valued logic, where null children count as undefined and
     * an empty child list is undefined. AND stops at the first FALSE and OR at the first TRUE, so
     * later children are not evaluated. For example, AND of true, undefined, false is false, while
     * AND of true, undefined is undefined.
     */
    private Boolean evaluateList(Element context) {
        if (valueType != ValueType.COMPOUND) throw new IllegalStateException();
        if (value == null) return null;
        List<Condition> listValue = (List<Condition>) value;

        if (listValue.size() < 1) {
            AppLogger.logDebugTagged(logTag, strings[52]);
            return null;
        }

        if (operator == Operator.AND) {
            Object possibleOutcome = Boolean.TRUE;
            for (Condition condition : listValue) {
                if (condition == null) {
                    possibleOutcome = null;
                } else {
                    Boolean evaluation = condition.evaluate(context);
                    if (evaluation == null) {
                        // and over values, (undefined AND true) == undefined
                        possibleOutcome = null;
                    } else if (!evaluation) {
                        possibleOutcome = Boolean.FALSE;
                        break;
                    } else {
                        // so far all values are true; this does NOT damn us to a true result if another value is undefined
                        // (undefined AND true) == undefined; (true AND true) == true
                    }
                }
            }
            return (Boolean) possibleOutcome;
        } else if (operator == Operator.OR) {
            Object possibleOutcome = Boolean.FALSE;
            for (Condition condition : listValue) {
                if (condition == null) {
                    possibleOutcome = null;
                } else {
                    Boolean evaluation = condition.evaluate(context);
                    if (evaluation == null) {
                        // or over values, (undefined OR false) == undefined
                        possibleOutcome = null;
                    } else if (evaluation) {
                        possibleOutcome = Boolean.TRUE;
                        break;
                    } else {
                        // so far all values are false; this does NOT damn us to a false result if another value is undefined
                        // (undefined OR false) == undefined; (false OR false) == false
                    }
                }
            }
            return (Boolean) possibleOutcome;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one child and negates only a definite result.
            if (listValue.size() != 1) {
                AppLogger.logError(logTag, strings[51]);
                return null;
            }
            Condition child = listValue.get(0);
            if (child == null) {
                return null;
            } else {
                Boolean result = child.evaluate(context);
                if (result == null) {
                    return null;
                } else {
                    return !result;
                }
            }
        } else if (operator == Operator.IS_UNDEFINED || operator == Operator.IS_DEFINED) {
            // These test only whether the single child gives a definite answer, not what that
            // answer is. A child evaluating to false is still defined, so IS_DEFINED returns true
            // and IS_UNDEFINED false.
            if (listValue.size() != 1) {
                AppLogger.logError(logTag, strings[50] + operatorName(operator) + strings[49]);
                return null;
            }
            Condition child = listValue.get(0);
            if (child == null) {
                return (operator == Operator.IS_UNDEFINED);
            } else {
                Boolean result = child.evaluate(context);
                if (result == null) {
                    return (operator == Operator.IS_UNDEFINED);
                } else {
                    return (operator != Operator.IS_UNDEFINED);
                }
            }
        } else {
            // unsupported operator
            return null;
        }
    }
    /**
     * Here value is the key to test, or for the validity operators an operator name. With no
     * usable string value, the checks IS_NULL, MISSING_KEY and IS_INVALID_OPERATOR are true and
     * their positive counterparts false.
     */
    private Boolean evaluateCondition(AttributeSource values) {
        if (value == null || !(value instanceof String)) {
            if (operator == Operator.IS_NULL || operator == Operator.MISSING_KEY || operator == Operator.IS_INVALID_OPERATOR) {
                return true;
            }
            if (operator == Operator.IS_NOT_NULL || operator == Operator.HAS_KEY || operator == Operator.IS_VALID_OPERATOR) {
                return false;
            }
            AppLogger.logWarning(logTag, strings[13] + operatorName(operator));
            return null;
        } else if (operator == Operator.IS_NULL) {
            // lookupValue returns null both for an absent key and for a key holding null, so
            // IS_NULL is true in either case; HAS_KEY separates the two.
            return (lookupValue((String) value, values) == null);
        } else if (operator == Operator.IS_NOT_NULL) {
            return (lookupValue((String) value, values) != null);
        } else if (operator == Operator.HAS_KEY) {
            return hasKey((String) value, values);
        } else if (operator == Operator.MISSING_KEY) {
            return !hasKey((String) value, values);
        } else if (operator == Operator.IS_VALID_OPERATOR) {
            return (operatorFromString((String) value) != Operator.INVALID);
        } else if (operator == Operator.IS_INVALID_OPERATOR) {
            return (operatorFromString((String) value) == Operator.INVALID);
        } else {
            AppLogger.logWarning(logTag, strings[12] + operatorName(operator));
            return null;
        }
    }

    /**
     * Only the four source-backed types may call this; the others throw IllegalStateException.
     * evaluate and toJsonWith both check the type and a null source before calling.
     */
    private Object resolveValue(Element context) {
        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            Object result = valueSource.createValue(context);
            // a source that produced no value is reset
            if (result == null) {
                valueSource.reset();
            }
            return result;
        } else {
            throw new IllegalStateException(strings[82]);
        }
    }


    /**
     * Checks hasKey first so getValue is only asked for present keys. A RuntimeException from
     * getValue is logged and treated as a null value.
     */
    static Object lookupValue(String key, AttributeSource values) {
        if (!hasKey(key, values)) {
            return null;
        }
        try {
            Object result = values.getValue(key);
            if (result == null) AppLogger.logDebugTagged(logTag, strings[80] + key);
            return result;
        } catch (RuntimeException e) {
            AppLogger.logErrorWithThrowable(logTag, strings[79] + key, e);
            AppLogger.logDebugTagged(logTag, strings[81] + key);
            return null;
        }
    }

    /**
     * Counts the arguments that are not null, e.g. ("a", null, "b") gives 2.
     */
    private static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) count++;
        }
        return count;
    }

    /**
     * Logs at debug level on a miss, so each absent-key check from lookupValue and the key
     * operators leaves a trace.
     */
    private static boolean hasKey(String key, AttributeSource values) {
        boolean result = values.containsKey(key);
        if (!result)
            AppLogger.logDebugTagged(logTag, strings[47] + key + strings[46]);
        return result;
    }

    /**
     * Operator.fromString does the parsing; this wrapper only adds a warning for INVALID, and
     * callers compare the result against INVALID themselves.
     */
    static Operator operatorFromString(String operatorStr) {
        Operator op = Operator.fromString(operatorStr);
        if (op == Operator.INVALID) {
            AppLogger.logWarningTagged(logTag, strings[10] + operatorStr + strings[9]);
        }
        return op;
    }

    /**
     * Operator's toString serves both for JSON output and for log text; INVALID still returns its
     * name after the warning.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.INVALID) {
            AppLogger.logWarning(logTag, strings[3] + operator + strings[2]);
        }
        return operator.toString();
    }

    /**
     * Operators without an entry in operatorTypes, Operator.INVALID among them, map to
     * ValueType.INVALID with a warning, and evaluate then returns undefined for such conditions.
     */
    static ValueType typeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        } else {
            AppLogger.logWarning(logTag, strings[1] + operator + strings[0]);
            return ValueType.INVALID;
        }
    }

    /**
     * Links each supported operator to the operand shape that fromJson parses and evaluate
     * dispatches on: nine single-value comparisons, one map, two list, one set, five compound and
     * six key-lookup operators. An operator added here is undefined at evaluation unless the
     * branch for its type handles it.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    static {
        operatorTypes = new HashMap<>();

        operatorTypes.put(Operator.EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SINGLE);
        operatorTypes.put(Operator.IN_VERSION_RANGE, ValueType.MAP);
        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NULL, ValueType.KEY_LOOKUP);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.KEY_LOOKUP);
        operatorTypes.put(Operator.HAS_KEY, ValueType.KEY_LOOKUP);
        operatorTypes.put(Operator.MISSING_KEY, ValueType.KEY_LOOKUP);
        operatorTypes.put(Operator.IS_VALID_OPERATOR, ValueType.KEY_LOOKUP);
        operatorTypes.put(Operator.IS_INVALID_OPERATOR, ValueType.KEY_LOOKUP);
    }


    public static int guardFlag = 0;
    /**
     * Holds the JSON keys and log text used throughout the class. The last static block fills all
     * 90 slots, and no earlier static initializer reads the table.
     */
    static final String[] strings = new String[90];

    // Reverses the XOR masking of the string table entries
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed masks chosen by its position modulo 5, so
        // positions 0, 5 and 10 share a mask. XOR is its own inverse, so applying the same masks
        // twice restores the input. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 106;
                break;
            case 1:
                mask = 89;
                break;
            case 2:
                mask = 98;
                break;
            case 3:
                mask = 75;
                break;
            default:
                mask = 65;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Runs in textual order after versionPattern and operatorTypes are set, filling every
        // index from 0 to 89 before class initialisation completes.
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
        strings[38] = decode("");
        strings[39] = decode("");
        strings[40] = decode("");
        strings[41] = decode("");
        strings[42] = decode("");
        strings[43] = decode("");
        strings[44] = decode("");
        strings[45] = decode("");
        strings[46] = decode("");
        strings[47] = decode("");
        strings[48] = decode("");
        strings[49] = decode("");
        strings[50] = decode("");
        strings[51] = decode("");
        strings[52] = decode("");
        strings[53] = decode("");
        strings[54] = decode("");
        strings[55] = decode("");
        strings[56] = decode("");
        strings[57] = decode("");
        strings[58] = decode("");
        strings[59] = decode("");
        strings[60] = decode("");
        strings[61] = decode("");
        strings[62] = decode("");
        strings[63] = decode("");
        strings[64] = decode("");
        strings[65] = decode("");
        strings[66] = decode("");
        strings[67] = decode("");
        strings[68] = decode("");
        strings[69] = decode("");
        strings[70] = decode("");
        strings[71] = decode("");
        strings[72] = decode("");
        strings[73] = decode("");
        strings[74] = decode("");
        strings[75] = decode("");
        strings[76] = decode("");
        strings[77] = decode("");
        strings[78] = decode("");
        strings[79] = decode("");
        strings[80] = decode("");
        strings[81] = decode("");
        strings[82] = decode("");
        strings[83] = decode("");
        strings[84] = decode("");
        strings[85] = decode("");
        strings[86] = decode("");
        strings[87] = decode("");
        strings[88] = decode("");
        strings[89] = decode("");
    }
}
