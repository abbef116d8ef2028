package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Registers the background of a {@link View}: read through {@link DrawableStateFactory}, written to and read from
 * JSON by a {@link ConverterRegistry} on the app's resources.
 */
class ResourceRegistrar {
    static void register(final EventRegistry r, final Resources resources, final SdkContext sdkContext) {
        // One context over the app's resources, shared by the converter and every setValue.
        final AppContext context = new AppContext(resources);
        // the attribute names are emptied text, as LayoutRegistrar's
        r.add(Attribute.of("", Adapters.wrap(ConverterRegistry.createBasic(context), new ValueBinding<DrawableComponent, View>() {
            @Override
            public DrawableComponent getValue(final View view) {
                return DrawableStateFactory.create(view.getBackground());
            }

            @Override
            public void setValue(final View view, final DrawableComponent background) {
                // Rendered against the app's resources before the drawable is taken from it.
                background.render(context);
                // View.setBackground exists only from API 16.
                view.setBackground(background.getDrawable(null));
            }

            @Override
            public Class<View> getValueType() {
                return View.class;
            }

            @Override
            public Method getMethod() throws NoSuchMethodException {
                // Looked up by reflection on each call; throws NoSuchMethodException where View
                // has no setBackground(Drawable).
                return View.class.getMethod("setBackground", Drawable.class);
            }
        }), View.class));
    }
}
