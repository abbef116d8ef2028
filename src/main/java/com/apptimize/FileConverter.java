package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;

/**
 * Reads a bitmap background from an image file's path.
 */
public class FileConverter implements BiConverter<String, BitmapComponent> {
    private static final String TAG = FileConverter.class.getSimpleName();

    public static final SchemaType<String> FLAGS = new SchemaType<>();

    private final AppContext context;

    public FileConverter(final AppContext context) {
        this.context = context;
    }

    @Override
    public BitmapComponent convert(final String path) {
        return new BitmapComponent(null, new BitmapDrawable(context.resources, path));
    }

    // A bitmap read from a view has no file.
    @Override
    public String convertBack(final BitmapComponent component) throws JSONException {
        throw new JSONException(TAG + ": no file for " + component.getBitmapDrawable());
    }

    @Override
    public Class<BitmapComponent> getTargetType() {
        return BitmapComponent.class;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }
}
