/*
 * Registers one TextView attribute with the event registry: a binding that reads and writes a
 * view's text, wrapped with a converter between strings and CharSequence.
 */
package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Registers the text of a {@link TextView}.
 */
class ComponentRegistrar {
    static void register(final EventRegistry r) {
        // the attribute names are emptied text, as LayoutRegistrar's
        r.add(Attribute.of("", Adapters.wrap(new StringCharSequenceConverter(), new ValueBinding<CharSequence, TextView>() {
            @Override
            public CharSequence getValue(final TextView view) {
                return view.getText();
            }

            @Override
            public void setValue(final TextView view, final CharSequence text) {
                view.setText(text);
            }

            @Override
            public Class<TextView> getValueType() {
                // The view class the binding applies to; it matches the class passed to
                // Attribute.of below.
                return TextView.class;
            }

            @Override
            public Method getMethod() throws NoSuchMethodException {
                // Looked up as a public method that takes a CharSequence; if the lookup fails it
                // throws NoSuchMethodException and returns no null.
                return TextView.class.getMethod("setText", CharSequence.class);
            }
        }), TextView.class));
    }
}
