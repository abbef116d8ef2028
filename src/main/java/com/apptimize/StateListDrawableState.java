/*
 * Wraps a StateListDrawable as a drawable component. Its type key and JSON value are those of the
 * drawable now showing for the view's state, rebuilt on each call, while getDrawable returns the
 * whole state list.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

import org.json.JSONException;

/**
 * A background that changes with the view's state; it reads as the drawable of the current state.
 */
public class StateListDrawableState extends DrawableComponent {
    private final StateListDrawable drawable;

    public StateListDrawableState(final ComponentHost host, final StateListDrawable drawable,
                                  final List<DrawableComponent> states) {
        super(host);
        this.drawable = drawable;
    }

    /**
     * A new component is built from getCurrent() on every call and nothing is cached, so the
     * reported type and JSON follow each change of the view's state.
     */
    private DrawableComponent current() {
        return DrawableStateFactory.create(drawable.getCurrent());
    }

    @Override
    public String getTypeKey() {
        return current().getTypeKey();
    }

    @Override
    public Object toJsonValue(final ConverterRegistry registry) throws JSONException {
        return current().toJsonValue(registry);
    }

    @Override
    public Drawable getDrawable(final DrawableComponent requestor) {
        // The state list itself is returned for any requestor, not its current frame, so whatever
        // applies it keeps the switching between states.
        return drawable;
    }
}
