/*
 * Immutable value holding a source, attribute, metadata and flag maps, a list of entry maps, a
 * groups map, an origin, a version and a time. The constructor copies each collection it receives
 * and wraps the copy as unmodifiable, so callers cannot change an instance after it is built. Each
 * with* method returns a new instance that differs in one field and passes every other field
 * through the same copying constructor. Equality and hashing cover every field except time, and
 * toString fills a format string that decode computes once when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Element {

    private final AttributeSource source;
    private final Map<String, Object> attributes;
    private final Map<String, Object> metadata;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> entries;
    private final Map<String, Set<String>> groups;
    private final Object origin;
    private final int version;
    /**
     * Carried through every with* copy, but it has no getter and is left out of equals, hashCode
     * and toString, so two elements that differ only in time are equal.
     */
    private final long time;

    public Element(final AttributeSource source, final Map<String, Object> attributes,
            final Map<String, Object> metadata, final Map<String, Boolean> flags,
            final List<Map<String, Object>> entries, final Map<String, Set<String>> groups,
            final Object origin, final int version) {
        // Public instances always start with time 0L; only withTime sets any other value.
        this(source, attributes, metadata, flags, entries, groups, origin, version, 0L);
    }

    private Element(final AttributeSource source, final Map<String, Object> attributes,
            final Map<String, Object> metadata, final Map<String, Boolean> flags,
            final List<Map<String, Object>> entries, final Map<String, Set<String>> groups,
            final Object origin, final int version, final long time) {
        this.source = source;
        // Copying before wrapping means later changes to the caller's map never show through, and
        // the wrapper rejects changes made through the getters.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        this.metadata = Collections.unmodifiableMap(new HashMap<String, Object>(metadata));
        this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));

        // Each entry map is copied one by one, so neither the list nor its maps are shared with
        // the caller.
        final List<Map<String, Object>> entriesCopy = new ArrayList<Map<String, Object>>();
        for (final Map<String, Object> entry : entries) {
            entriesCopy.add(new HashMap<String, Object>(entry));
        }
        this.entries = Collections.unmodifiableList(entriesCopy);

        this.groups = Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
        this.version = version;
        this.origin = origin;
        this.time = time;
    }

    public Element withFlags(final Map<String, Boolean> f) {
        // The current maps are already unmodifiable, but the private constructor still copies them
        // again, so each with* call costs time in proportion to the size of the collections.
        return new Element(source, attributes, metadata, f, entries, groups, origin, version, time);
    }

    public Element withGroups(final Map<String, Set<String>> g) {
        return new Element(source, attributes, metadata, flags, entries, g, origin, version, time);
    }

    public Element withVersion(final int v) {
        return new Element(source, attributes, metadata, flags, entries, groups, origin, v, time);
    }

    public Element withTime(final long t) {
        return new Element(source, attributes, metadata, flags, entries, groups, origin, version, t);
    }

    public AttributeSource getSource() {
        return source;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getGroups() {
        return groups;
    }

    public Object getOrigin() {
        return origin;
    }

    public List<Map<String, Object>> getEntries() { return entries; }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object _other) {
        // instanceof is false for null, so equals(null) returns false without dereferencing
        // anything.
        if (!(_other instanceof Element)) {
            return false;
        }

        final Element other = (Element) _other;

        return source.equals(other.getSource()) &&
                MapUtil.areEqual(attributes, other.getAttributes()) &&
                MapUtil.areEqual(metadata, other.getMetadata()) &&
                flags.equals(other.getFlags()) &&
                entries.equals(other.getEntries()) &&
                groups.equals(other.getGroups()) &&
                origin.equals(other.getOrigin()) &&
                version == other.getVersion();
    }

    @Override
    public int hashCode() {
        // attributes and metadata are compared by value, so only their keys are hashed
        return Objects.hash(source, attributes.keySet(), metadata.keySet(), flags, entries, groups, origin, version);
    }

    private static final String FORMAT = decode("");

    @Override
    public String toString() {
        // The arguments are super.toString() (class name and identity hash), source, attributes,
        // metadata, flags, entries and version; groups, origin and time are not passed.
        return String.format(FORMAT, super.toString(), source, attributes, metadata, flags, entries,
                version);
    }

    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5. For example, index
        // 7 gives 7 % 5 = 2 and uses mask 116. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
