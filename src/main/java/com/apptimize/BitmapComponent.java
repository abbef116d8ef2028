/*
 * Wraps one bitmap drawable as a drawable component attached to a host. Rendering hands that
 * bitmap to the app context to draw, and every drawable request returns the same bitmap.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapComponent extends DrawableComponent {
	private BitmapDrawable drawable;
	private static final String TAG = decode("");

  // string constants are kept XOR-masked with a repeating five-value key
  private static String decode(String encoded) {
    // XOR with the same key undoes itself, so this one loop both masks and unmasks. Interning
    // makes equal decoded constants share one instance.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 116;
          break;
        case 2:
          mask = 58;
          break;
        case 3:
          mask = 101;
          break;
        default:
          mask = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public BitmapComponent(ComponentHost viewHost, BitmapDrawable drawable) {
    super(viewHost);
    this.drawable = drawable;
  }

  public BitmapDrawable getBitmapDrawable() {
    return drawable;
  }

  @Override
  public void render(AppContext context) {
    context.drawBitmap(drawable);
  }

  @Override
  public String getTypeKey() {
    return TAG;
  }

	@Override
	public Drawable getDrawable(DrawableComponent requestor) {

		// The requesting component is ignored, so every caller gets the same wrapped bitmap.
		return drawable;

	}
}
