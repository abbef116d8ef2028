package com.apptimize;

/**
 * The "no background" entry of {@link ConverterRegistry}: any string reads as an empty background,
 * which writes as the empty string.
 */
public class StringConverter implements BiConverter<String, DrawableComponent> {
    @Override
    public DrawableComponent convert(final String source) {
        // The source is ignored: every string, even an empty one, gives an empty background.
        return new EmptyDrawableState();
    }

    @Override
    public String convertBack(final DrawableComponent component) {
        // Always empty, whatever the component, so a round trip loses any other background.
        return "";
    }

    @Override
    public Class<DrawableComponent> getTargetType() {
        return DrawableComponent.class;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }
}
