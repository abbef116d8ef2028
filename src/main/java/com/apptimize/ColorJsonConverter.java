/*
 * Converts colors of type T to and from a JSON object of channel values scaled to the range 0 to
 * 1. Subclasses supply the mapping between T and integer channels; convertBack needs
 * toRgbComponents to return at least four values, while convert reads three and builds the color
 * with fromRgb.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements BiConverter<JSONObject, T> {

    protected abstract T fromRgb(int r, int g, int b);

    protected abstract int[] toRgbComponents(T color);

    @Override
    public JSONObject convertBack(T color) throws JSONException {
        boolean enabled = FeatureFlags.enabled;
        int[] rgba = toRgbComponents(color);
        JSONObject actionValues = new JSONObject();
        // Each channel is divided by 255, so 255 becomes 1.0 and 128 about 0.502.
        actionValues.put("", rgba[0] / 255.0);
        actionValues.put("", rgba[1] / 255.0);
        actionValues.put("", rgba[2] / 255.0);
        actionValues.put("", rgba[3] / 255.0);
        if (enabled) {
            int count = SdkTask.count;
            count++;
            SdkTask.count = count;
        }
        return actionValues;
    }

    @Override
    public T convert(JSONObject actionValues) throws JSONException {
        // Adding 0.01 before truncating keeps a product that lands just below a whole number, such
        // as 127.9999, from dropping to 127.
        return fromRgb((int) (actionValues.getDouble("") * 255.0 + 0.01),
                (int) (actionValues.getDouble("") * 255.0 + 0.01),
                (int) (actionValues.getDouble("") * 255.0 + 0.01));
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }
}
