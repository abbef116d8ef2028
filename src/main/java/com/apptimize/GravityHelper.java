package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

public abstract class GravityHelper
    implements ValueBinding<Integer, TextView> {

  static void applyGravity(TextView view, int newGravity, int mask) {
    int previousGravity = view.getGravity();
    view.setGravity((previousGravity & ~mask) | (newGravity & mask));
  }

  public static final GravityHelper gravityStart = new GravityHelper() {

    @Override
    public void applyValue(Integer value, TextView component) {
      applyGravity(component,
                   value == Gravity.START ? Gravity.RIGHT : Gravity.LEFT,
                   Gravity.HORIZONTAL_GRAVITY_MASK);
    }
  };

  public static final GravityHelper gravityEnd = new GravityHelper() {

    @Override
    public void applyValue(Integer value, TextView component) {
      applyGravity(component,
                   value == Gravity.END ? Gravity.LEFT : Gravity.RIGHT,
                   Gravity.HORIZONTAL_GRAVITY_MASK);
    }
  };
}
