package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;

/**
 * A model of a view's background drawable, which {@link ConverterRegistry} reads from and writes to JSON.
 */
public abstract class DrawableComponent {
    protected final ComponentHost host;

    protected DrawableComponent(final ComponentHost host) {
        this.host = host;
    }

    /**
     * No-op by default; a subclass overrides it when it needs the context.
     */
    public void render(final AppContext context) {
    }

    /**
     * Returns the key of this component's converter in the {@link ConverterRegistry}.
     */
    public abstract String getTypeKey();

    /**
     * Returns the drawable to set on a view.
     */
    public abstract Drawable getDrawable(DrawableComponent requestor);

    @SuppressWarnings("unchecked")
    public Object toJsonValue(final ConverterRegistry registry) throws JSONException {
        // Unchecked cast: the converter under getTypeKey() must handle this component type, or a
        // ClassCastException follows at run time.
        return ((BiConverter<?, DrawableComponent>) registry.getConverter(getTypeKey())).convertBack(this);
    }
}
