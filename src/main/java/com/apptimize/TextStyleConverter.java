/*
 * Exposes a TextView's typeface style as an Integer binding: setValue derives a typeface with the
 * requested style and applies it, and getValue reads the style back, also counting fake bold and
 * skewed text.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TextStyleConverter implements ValueBinding<Integer,TextView> {

    @Override
    public Class<TextView> getValueType() {
        return TextView.class;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("", Typeface.class, int.class);
    }

    @Override
    public void setValue(TextView target, Integer style) {
        // Passing style to setTypeface again lets the view fake bold or italic when the derived
        // typeface lacks them.
        target.setTypeface(Typeface.create(target.getTypeface(), style), style);
    }

    @Override
    public Integer getValue(TextView target) {
        return computeStyle(target);
    }

    private static int computeStyle(TextView target) {
        final Typeface currentTypeface = target.getTypeface();
        if (currentTypeface == null) {
            return Typeface.NORMAL;
        }
        final boolean isBold = currentTypeface.isBold() || target.getPaint().isFakeBoldText();
        // A regular, non-bold typeface drawn with a nonzero skew such as -0.25 therefore reports
        // ITALIC.
        final boolean isItalic = currentTypeface.isItalic() || target.getPaint().getTextSkewX() != 0;
        if (!isBold && !isItalic) {
            return Typeface.NORMAL;
        } else if (isBold && !isItalic) {
            return Typeface.BOLD;
        } else if (!isBold) {
            return Typeface.ITALIC;
        } else {
            return Typeface.BOLD_ITALIC;
        }
    }
}
