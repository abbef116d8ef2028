/*
 * areEqual recurses into maps and lists, compares numbers as doubles and falls back to equals for
 * everything else.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deep equality of attribute values: maps by key, lists by position, numbers by value.
 */
final class MapUtil {

    private MapUtil() {
    }

    static boolean areEqual(final Object a, final Object b) {
        // Two nulls are equal; null against non-null is not.
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            // Integer 1 and Double 1.0 match; longs past 2^53 that round to the same double match
            // too.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Map && b instanceof Map) {
            final Map<?, ?> mapA = (Map<?, ?>) a;
            final Map<?, ?> mapB = (Map<?, ?>) b;
            // Keys compare with their own equals, so an Integer key 1 and a Long key 1 differ.
            if (!mapA.keySet().equals(mapB.keySet())) {
                return false;
            }
            for (final Map.Entry<?, ?> entry : mapA.entrySet()) {
                if (!areEqual(entry.getValue(), mapB.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            final Iterator<?> itA = ((List<?>) a).iterator();
            final Iterator<?> itB = ((List<?>) b).iterator();
            while (itA.hasNext() && itB.hasNext()) {
                if (!areEqual(itA.next(), itB.next())) {
                    return false;
                }
            }
            // A leftover item means unequal length, e.g. [1, 2] against [1] gives false.
            return !itA.hasNext() && !itB.hasNext();
        }
        return a.equals(b);
    }
}
