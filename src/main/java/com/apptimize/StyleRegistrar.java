package com.apptimize;

import android.widget.TextView;

/**
 * Registers the text style and the horizontal gravity of a {@link TextView}.
 */
class StyleRegistrar {
    static void register(final EventRegistry r) {
        // the attribute names are emptied text, as LayoutRegistrar's
        r.add(Attribute.of("", Adapters.wrap(new TextStyleConverter()), TextView.class));
        r.add(Attribute.of("", Adapters.wrap(GravityHelper.gravityStart), TextView.class));
        r.add(Attribute.of("", Adapters.wrap(GravityHelper.gravityEnd), TextView.class));
    }
}
