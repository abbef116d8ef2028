/*
 * Composite lookup key made of a name, two classes and an index, each of which may be null, with
 * matching equals and hashCode.
 */
package com.apptimize;

class LookupKey {

    private final String name;
    private final Class<?> firstType;
    private final Class<?> secondType;
    private final Integer index;

    public LookupKey(final String name, final Class<?> firstType, final Class<?> secondType, final Integer index) {
        this.name = name;
        this.firstType = firstType;
        this.secondType = secondType;
        this.index = index;
    }

    @Override
    public boolean equals(final Object _other) {
        if (this == _other) {
            return true;
        }
        // Requiring the exact same class means a subclass instance never equals a LookupKey.
        if (_other == null || getClass() != _other.getClass()) {
            return false;
        }

        final LookupKey other = (LookupKey) _other;

        if (name != null ? !name.equals(other.name) : other.name != null) {
            return false;
        }
        if (firstType != null ? !firstType.equals(other.firstType) : other.firstType != null) {
            return false;
        }
        if (index != null ? !index.equals(other.index) : other.index != null) {
            return false;
        }
        return secondType != null ? secondType.equals(other.secondType) : other.secondType == null;

    }

    @Override
    public int hashCode() {
        // Each null field adds 0, and the fields are mixed with multipliers 31, 37 and 41. For
        // example, name "a" (hash 97) with all other fields null gives 97·31·37·41 = 4561619.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (firstType != null ? firstType.hashCode() : 0);
        result = 37 * result + (secondType != null ? secondType.hashCode() : 0);
        result = 41 * result + (index != null ? index.hashCode() : 0);
        return result;
    }
}
