package com.apptimize;

import android.text.TextUtils;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Registers the text style, the horizontal gravity and the ellipsizing of a {@link TextView}.
 */
class StyleRegistrar {
    /**
     * The cast on the code converter below is unchecked, which this suppresses; it turns a
     * converter to any type into one that yields Number.
     */
    @SuppressWarnings("unchecked")
    static void register(final EventRegistry r) {
        // the attribute names are emptied text, as LayoutRegistrar's
        r.add(Attribute.of("", Adapters.wrap(new TextStyleConverter()), TextView.class));
        // Start and end gravity are two attributes, so an end change leaves the start gravity as
        // it was.
        r.add(Attribute.of("", Adapters.wrap(GravityHelper.gravityStart), TextView.class));
        r.add(Attribute.of("", Adapters.wrap(GravityHelper.gravityEnd), TextView.class));
        // a code of TruncateAtMap (Integer.MAX_VALUE for none) as the TruncateAt of that ordinal
        final BiConverter<Number, Number> codes =
                (BiConverter<Number, Number>) (BiConverter<Number, ?>) new JsonIntConverter(new TruncateAtMap());
        // Read right to left: the code converter first turns a code into an ordinal, then
        // EnumOrdinalConverter turns that ordinal into a TruncateAt.
        r.add(Attribute.of("", Adapters.wrap(MergeConverter.compose(
                new EnumOrdinalConverter<TextUtils.TruncateAt>(TextUtils.TruncateAt.class), codes),
                new ValueBinding<TextUtils.TruncateAt, TextView>() {
            @Override
            public TextUtils.TruncateAt getValue(final TextView view) {
                // Null when the view does not ellipsize.
                return view.getEllipsize();
            }

            @Override
            public void setValue(final TextView view, final TextUtils.TruncateAt where) {
                view.setEllipsize(where);
            }

            @Override
            public Class<TextView> getValueType() {
                return TextView.class;
            }

            @Override
            public Method getMethod() throws NoSuchMethodException {
                // Found by name and parameter type; throws NoSuchMethodException if the platform's
                // TextView lacks it.
                return TextView.class.getMethod("setEllipsize", TextUtils.TruncateAt.class);
            }
        }), TextView.class));
    }
}
