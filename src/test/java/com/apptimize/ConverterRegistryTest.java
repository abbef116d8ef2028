package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The JSON keys are emptied strings, so every key below is "" and keys written one after another collide.
// Native graphics: the legacy Typeface shadow reads no font as bold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ConverterRegistryTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final TextView text = new TextView(RuntimeEnvironment.getApplication());

    // The colour entry as ConverterRegistry builds it.
    private final BiConverter<JSONObject, DrawableComponent> colors =
            ConverterUtils.adapt(MergeConverter.compose(new IntegerConverter(), new RgbColorConverter()));

    @Test
    public void backgroundColourReadsIntoJsonAndSetsBack() throws Exception {
        view.setBackgroundColor(Color.argb(51, 10, 20, 30));
        final DrawableComponent read = DrawableStateFactory.create(view.getBackground());
        assertEquals(Color.argb(51, 10, 20, 30), ((ColorDrawableState) read).getColor());
        // red, green, blue and alpha go under one key: alpha is written last
        assertEquals(0.2, colors.convertBack(read).getDouble(""), 1e-9);

        final DrawableComponent written = colors.convert(new JSONObject().put("", 0.6));
        view.setBackground(written.getDrawable(null));
        assertEquals(Color.rgb(153, 153, 153), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void bitmapBackgroundReadsAsItsSizeAndSetsBackFromTheCache() throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        view.setBackground(new BitmapDrawable(resources, bitmap));
        final ImageCache2 cache = new ImageCache2(new AppContext(resources));
        final JSONObject json = cache.convertBack((BitmapComponent) DrawableStateFactory.create(view.getBackground()));
        assertEquals(3, json.getInt("")); // width, then height under the same key

        view.setBackground(cache.convert(json).getDrawable(null));
        assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());

        // the same size from elsewhere (the wire, another cache) holds no bitmap
        assertThrows(JSONException.class, () -> cache.convert(new JSONObject(json.toString())));
        assertThrows(JSONException.class, () -> new ImageCache2(new AppContext(resources)).convert(json));
    }

    @Test
    public void drawablesMapToTheirComponents() {
        assertTrue(DrawableStateFactory.create(null) instanceof EmptyDrawableState);
        assertNull(DrawableStateFactory.create(null).getDrawable(null));

        final DrawableComponent inset = DrawableStateFactory.create(new InsetDrawable(new ColorDrawable(Color.RED), 2));
        assertEquals(Color.RED, ((ColorDrawableState) inset).getColor());

        assertThrows(UnsupportedDrawableException.class, () -> DrawableStateFactory.create(new GradientDrawable()));
    }

    @Test
    public void stateListBackgroundReadsAsItsCurrentState() throws Exception {
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new GradientDrawable());
        states.addState(StateSet.WILD_CARD, new ColorDrawable(Color.BLUE));
        view.setBackground(states);
        final ConverterRegistry registry = ConverterRegistry.createBasic(new AppContext(resources));

        final DrawableComponent read = DrawableStateFactory.create(view.getBackground());
        assertSame(states, read.getDrawable(null));
        assertEquals("", registry.convertBack(read).getJSONObject("").getString(""));
        // pressed, the current state is a drawable that no component models
        view.setPressed(true);
        assertThrows(UnsupportedDrawableException.class, () -> registry.convertBack(read));
    }

    @Test
    public void registryKeepsOneKindOfTheCollidingKeys() throws Exception {
        view.setBackgroundColor(Color.GREEN);
        final ConverterRegistry basic = ConverterRegistry.createBasic(new AppContext(resources));
        // only the last converter put under "" stays: the empty background's, which writes ""
        final JSONObject json = basic.convertBack(DrawableStateFactory.create(view.getBackground()));
        assertEquals("", json.getJSONObject("").getString(""));
        // the kind and the value share the key "", so the kind can't be found again
        assertThrows(JSONException.class, () -> basic.convert(json));

        // the full registry keeps the file converter, which writes no bitmap
        final ConverterRegistry full = ConverterRegistry.createFull(new AppContext(resources));
        final BitmapComponent bitmap = new BitmapComponent(null, new BitmapDrawable(resources,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertThrows(JSONException.class, () -> full.convertBack(bitmap));
    }

    @Test
    public void textStyleReadsIntoJsonAndSetsBack() throws Exception {
        final TextStyleConverter style = new TextStyleConverter();
        final IntegerNumberConverter numbers = new IntegerNumberConverter();
        text.setTypeface(Typeface.DEFAULT_BOLD);
        final JSONObject json = new JSONObject().put("", numbers.convertBack(style.getValue(text)));
        assertEquals(Typeface.BOLD, json.getInt(""));

        style.setValue(text, numbers.convert((Number) new JSONObject().put("", Typeface.ITALIC).get("")));
        assertEquals(Typeface.ITALIC, (int) style.getValue(text));
        style.setValue(text, Typeface.NORMAL);
        assertEquals(Typeface.NORMAL, (int) style.getValue(text));
    }

    @Test
    public void gravityReadsIntoJsonAndSetsBackKeepingTheVerticalPart() throws Exception {
        text.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        GravityHelper.gravityStart.setValue(text, new IntegerNumberConverter().convert(Gravity.START));
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, text.getGravity());
        assertEquals(Gravity.START, new JSONObject().put("", GravityHelper.gravityStart.getValue(text)).getInt(""));

        GravityHelper.gravityEnd.setValue(text, Gravity.END);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, text.getGravity());
        assertEquals(Gravity.END, (int) GravityHelper.gravityEnd.getValue(text));
        GravityHelper.gravityEnd.setValue(text, Gravity.START);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, text.getGravity());
    }

    @Test
    public void numbersConvertToEnumsAndKnownCodes() throws Exception {
        final EnumOrdinalConverter<Phase> phases = new EnumOrdinalConverter<>(Phase.class);
        assertEquals(Phase.THIRD, phases.convert(1));
        assertNull(phases.convert(Integer.MAX_VALUE));
        assertEquals(Integer.MAX_VALUE, phases.convertBack(null));
        assertThrows(JSONException.class, () -> phases.convert(7));

        final JsonIntConverter codes = new JsonIntConverter(new JSONObject().put("a", 4).put("b", 9));
        assertEquals(9, (int) codes.convert(9.0));
        assertThrows(JSONException.class, () -> codes.convert(5));

        assertEquals("", new StringCharSequenceConverter().convertBack(null));
    }
}
