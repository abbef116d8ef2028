/*
 * Binds a text view's horizontal alignment to a START or END value through setGravity. Two shared
 * instances map that value to right or left alignment in opposite directions.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

public abstract class GravityHelper
    implements ValueBinding<Integer, TextView> {

  // The inverse of setValue: a right-aligned view reads as START, any other as END.
  @Override
  public Integer getValue(TextView view) {
    return (view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? Gravity.START : Gravity.END;
  }

  @Override
  public Class<TextView> getValueType() {
    return TextView.class;
  }

  @Override
  public Method getMethod() throws NoSuchMethodException {
    return TextView.class.getMethod("setGravity", int.class);
  }

  /**
   * Only the bits inside the mask change, and the rest, such as vertical gravity, survive. With
   * CENTER_VERTICAL|LEFT (16|3 = 19), new gravity RIGHT (5) and mask 7, 19 & ~7 = 16, then 16 | 5
   * = 21.
   */
  static void applyGravity(TextView view, int newGravity, int mask) {
    int previousGravity = view.getGravity();
    view.setGravity((previousGravity & ~mask) | (newGravity & mask));
  }

  public static final GravityHelper gravityStart = new GravityHelper() {

    @Override
    public void setValue(TextView component, Integer value) {
      // The boxed value is unboxed for the comparison, so null throws NullPointerException. START
      // gives right alignment, and anything else gives left.
      applyGravity(component,
                   value == Gravity.START ? Gravity.RIGHT : Gravity.LEFT,
                   Gravity.HORIZONTAL_GRAVITY_MASK);
    }
  };

  public static final GravityHelper gravityEnd = new GravityHelper() {

    @Override
    public void setValue(TextView component, Integer value) {
      // END gives left alignment and any other value gives right, the reverse of gravityStart.
      applyGravity(component,
                   value == Gravity.END ? Gravity.LEFT : Gravity.RIGHT,
                   Gravity.HORIZONTAL_GRAVITY_MASK);
    }
  };
}
