/*
 * Builds an experiment from a JSON object, validating it as it goes, and writes it back out as
 * JSON. The private constructor, reached only through fromJson, reads the name and type, then
 * either one control variant or a list of variants, then optional tags and filter conditions,
 * which are parsed with the SDK context. Field keys and error messages come from a masked string
 * table decoded once when the class loads. Any failure, including JSON errors, leaves the
 * constructor unchanged through sneakyThrow, so callers get the original exception without it
 * being declared.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class Experiment {

  private final String name;
  private final String type;
  private final ValueSource controlVariant;
  private final List<ValueSource> variants;
  private final Set<String> tags;
  private final Set<Condition> filters;

  private static final String[] STRINGS = decodeAll(
      "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "");

  // string constants are kept XOR-masked with a repeating five-value key
  private static String[] decodeAll(String... encoded) {
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 5) {
          case 0:
            mask = 114;
            break;
          case 1:
            mask = 64;
            break;
          case 2:
            mask = 117;
            break;
          case 3:
            mask = 55;
            break;
          default:
            mask = 108;
            break;
        }
        chars[j] = (char) (chars[j] ^ mask);
      }
      decoded[i] = new String(chars).intern();
    }
    return decoded;
  }

  private Experiment(JSONObject experiment, SdkContext sdkContext) {
    try {
      name = experiment.getString(STRINGS[18]);
      // A blank name is rejected, and a missing key already makes getString throw.
      if (name == null || "".equals(name)) {
        throw new ExperimentException(STRINGS[21]);
      }

      type = experiment.getString(STRINGS[12]);
      // The type must equal one of five accepted strings, and it is also handed to each
      // ValueSource parse.
      if (!STRINGS[17].equals(type) && !STRINGS[22].equals(type) && !STRINGS[23].equals(type) && !STRINGS[10].equals(type) && !STRINGS[9].equals(type)) {
        throw new ExperimentException(STRINGS[15]);
      }

      // an explicit JSON null leaves the control variant unset
      controlVariant = experiment.isNull(STRINGS[16]) ? null : ValueSource.fromJson(experiment.getJSONObject(STRINGS[14]), type);
      List<ValueSource> vs = new ArrayList<>();
      JSONArray variantsArray = experiment.getJSONArray(STRINGS[7]);
      for (int i = 0; i != variantsArray.length(); ++i) {
        vs.add(ValueSource.fromJson(variantsArray.getJSONObject(i), type));
      }
      // Exactly one source of values is allowed: a non-empty variant list with no control, or a
      // control with an empty list. Having both, or neither, is an error.
      boolean hasVariants = vs.size() > 0;
      if (hasVariants && controlVariant != null)
        throw new ExperimentException(STRINGS[20]);
      if (!hasVariants && controlVariant == null)
        throw new ExperimentException(STRINGS[13]);

      double allocation = 0;
      for (ValueSource v : vs) {
        allocation += v.getAllocation();
      }

      // The 0.01 margin lets floating-point sums just over 100 through: 50 + 50.005 = 100.005
      // passes, while 60 + 40.02 = 100.02 fails. There is no lower bound, so totals under 100 are
      // accepted.
      if (allocation > 100.01) {
        throw new ExperimentException(STRINGS[19]);
      }

      variants = Collections.unmodifiableList(vs);
      for (ValueSource v : vs)
        checkVariant(v);

      if (controlVariant != null) {
        checkVariant(controlVariant);
      }

      Set<String> t = new HashSet<>();
      // Tags are optional, and duplicates collapse in the set.
      JSONArray tagsArray = experiment.optJSONArray(STRINGS[8]);
      if (tagsArray != null) {
        for (int i = 0; i < tagsArray.length(); ++i) {
          t.add(tagsArray.getString(i));
        }
      }
      tags = Collections.unmodifiableSet(t);

      Set<Condition> f = new HashSet<>();
      // Filters are optional too, and conditions that compare equal collapse into one entry.
      JSONArray filtersArray = experiment.optJSONArray(STRINGS[11]);
      if (filtersArray != null) {
        for (int i = 0; i < filtersArray.length(); ++i) {
          f.add(Condition.fromJson(filtersArray.getJSONObject(i), sdkContext));
        }
      }
      filters = Collections.unmodifiableSet(f);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private void checkVariant(ValueSource v) {
  }

  public static Experiment fromJson(JSONObject experiment, SdkContext sdkContext) {
    return new Experiment(experiment, sdkContext);
  }

  @SneakyThrows
  public JSONObject toJson() {

    JSONObject result = new JSONObject();
    result.put(STRINGS[6], name);
    result.put(STRINGS[2], type);
    // A missing control variant is written as an explicit JSON null rather than left out.
    if (controlVariant == null) {
      result.put(STRINGS[0], JSONObject.NULL);
    } else {
      result.put(STRINGS[5], ValueSource.toJson(controlVariant));
    }
    JSONArray variantsArray = new JSONArray();
    for (ValueSource v : variants) {
      variantsArray.put(ValueSource.toJson(v));
    }
    result.put(STRINGS[3], variantsArray);

    JSONArray tagsArray = new JSONArray();
    // Tags and filters come from hash sets, so their order in the output arrays is not defined and
    // can differ from the input.
    for (String t : tags) {
      tagsArray.put(t);
    }
    result.put(STRINGS[1], tagsArray);

    JSONArray filtersArray = new JSONArray();
    for (Condition c : filters) {
      filtersArray.put(c.toJson());
    }
    result.put(STRINGS[4], filtersArray);

    return result;
  }

  public String getName() {
    return name;
  }

  public ValueSource getControlVariant() {
    return controlVariant;
  }

  public List<ValueSource> getVariants() {
    return variants;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased and never checked at run time. The RuntimeException return type lets
    // callers write throw sneakyThrow(e), so the compiler sees that path end.
    throw (T) thrown;
  }
}
