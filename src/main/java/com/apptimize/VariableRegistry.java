/*
 * Keeps a static map from each type to the variables of that type, in registration order. Both
 * methods lock on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every dynamic variable the app has created, by type.
 */
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar<?>>> variables = new HashMap<String, List<ApptimizeVar<?>>>();

    static synchronized void register(final ApptimizeVar<?> var) {
        List<ApptimizeVar<?>> ofType = variables.get(var.type);
        // The first variable of a type creates that type's list. Registering the same variable
        // twice adds it twice.
        if (ofType == null) {
            ofType = new ArrayList<ApptimizeVar<?>>();
            variables.put(var.type, ofType);
        }
        ofType.add(var);
    }

    static synchronized Map<String, List<ApptimizeVar<?>>> getAll() {
        // Only the map is copied. The lists inside it are the registry's own, so later
        // registrations of an existing type appear in them.
        return new HashMap<String, List<ApptimizeVar<?>>>(variables);
    }
}
