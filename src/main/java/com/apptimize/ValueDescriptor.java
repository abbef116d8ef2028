package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * What identifies one step of the path to a tracked view: its kind (activity, view or object), its class,
 * the class of its activity and its index among its siblings.
 */
class ValueDescriptor {
    private final String name;
    private final Class<?> type;
    private final String typeName;
    private final String componentTypeName;
    private final Integer index;

    /**
     * The type must not be null, since its name is read at once.
     */
    ValueDescriptor(final String name, final Class<?> type, final Class<?> componentType, final Integer index) {
        this.name = name;
        this.type = type;
        this.typeName = type.getName();
        this.componentTypeName = componentType == null ? null : componentType.getName();
        this.index = index;
    }

    /**
     * Built from metadata with no Class. Used as the view side, it never matches: its class walk
     * has nothing to walk.
     */
    private ValueDescriptor(final String name, final String typeName, final String componentTypeName,
            final Integer index) {
        this.name = name;
        this.type = null;
        this.typeName = typeName;
        this.componentTypeName = componentTypeName;
        this.index = index;
    }

    /**
     * A step of a rule's path, as the metadata gives it (the keys are emptied text, as in {@link #toJson()}).
     */
    static ValueDescriptor fromJson(final JSONObject json) {
        return new ValueDescriptor(json.optString(""), json.optString(""), json.optString("", null),
                json.has("") ? Integer.valueOf(json.optInt("")) : null);
    }

    /**
     * How closely this step of a rule's path matches the step of a view: -1 when it does not match, else higher
     * when it names the index, then the closer the view's class is to the rule's.
     */
    int matchScore(final ValueDescriptor view) {
        // The name must not be null. A rule's null index or component type matches any view's.
        if (!name.equals(view.name) || (index != null && !index.equals(view.index))
                || (componentTypeName != null && !componentTypeName.equals(view.componentTypeName))) {
            return -1;
        }
        // Example: a rule naming the index and a view whose class is two levels below the rule's
        // class scores 200 - 2 = 198; without the index it scores 98.
        int score = index == null ? 100 : 200;
        for (Class<?> c = view.type; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(typeName)) {
                return score;
            }
            score--;
        }
        // The rule's class is not among the view's class or its superclasses.
        return -1;
    }

    @SneakyThrows
    JSONObject toJson() {
        // the keys are emptied text, as in ScrollPositionJson
        return new JSONObject().put("", typeName).put("", name)
                .put("", JSONObject.wrap(componentTypeName)).put("", JSONObject.wrap(index));
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ValueDescriptor)) {
            return false;
        }
        final ValueDescriptor o = (ValueDescriptor) other;
        // Equal when the four parts print alike; the Class object itself is not compared.
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals, which also goes through toString.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return name + '/' + typeName + '/' + componentTypeName + '/' + index;
    }
}
