package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a bitmap background as its size, in a {@link BitmapSizeJson} that keeps the bitmap,
 * and reads such JSON back as a new drawable of that bitmap.
 */
public class BitmapJsonConverter implements BiConverter<JSONObject, BitmapComponent> {
    private static final String TAG = BitmapJsonConverter.class.getSimpleName();

    private final AppContext context;

    public BitmapJsonConverter(final AppContext context) {
        this.context = context;
    }

    @Override
    public BitmapComponent convert(final JSONObject json) throws JSONException {
        // Only a BitmapSizeJson made by this converter's own convertBack passes, checked by
        // identity. Any other JSONObject, even with equal content, throws.
        if (!(json instanceof BitmapSizeJson) || ((BitmapSizeJson) json).imageCache != this) {
            throw new JSONException(TAG + ": no cached bitmap for " + json);
        }
        final BitmapDrawable cached = ((BitmapSizeJson) json).bitmap;
        // A new drawable with the app's resources around the same Bitmap: separate drawable state,
        // shared pixels.
        return new BitmapComponent(null, new BitmapDrawable(context.resources, cached.getBitmap()));
    }

    @Override
    public JSONObject convertBack(final BitmapComponent component) throws JSONException {
        // The drawable itself goes into the JSON object; the bitmap is never serialized.
        return new BitmapSizeJson(this, component.getBitmapDrawable());
    }

    @Override
    public Class<BitmapComponent> getTargetType() {
        return BitmapComponent.class;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }
}
