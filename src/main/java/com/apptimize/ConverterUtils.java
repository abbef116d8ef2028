package com.apptimize;

import org.json.JSONException;

public class ConverterUtils {

    /**
     * Widens a converter of one kind of {@link DrawableComponent} so that it takes any component back,
     * as {@link DrawableComponent#toJsonValue} hands it in.
     */
    public static <S, T extends DrawableComponent> BiConverter<S, DrawableComponent> adapt(
            final BiConverter<S, T> converter) {
        // Only the accepted type is widened; getTargetType still reports the narrow type used for
        // the cast.
        return new BiConverter<S, DrawableComponent>() {
            @Override
            public DrawableComponent convert(final S source) throws JSONException {
                return converter.convert(source);
            }

            @Override
            public S convertBack(final DrawableComponent component) throws JSONException {
                // cast throws ClassCastException when the component is not of the converter's
                // target type.
                return converter.convertBack(converter.getTargetType().cast(component));
            }

            @Override
            public Class<? extends DrawableComponent> getTargetType() {
                return converter.getTargetType();
            }

            @Override
            public Class<S> getSourceType() {
                return converter.getSourceType();
            }
        };
    }
}
