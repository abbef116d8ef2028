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
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

    // The colour entry as ConverterRegistry builds it; the colliding kinds leave it out of the registry itself.
    private final BiConverter<JSONObject, DrawableComponent> colors =
            ConverterUtils.adapt(MergeConverter.compose(new IntegerConverter(), new RgbColorConverter()));

    // The job: the attributes that setup's ScreenTracker registers read a TextView into JSON and set JSON values back.
    @Test
    @SuppressWarnings("unchecked")
    public void viewPropertiesReadIntoJsonAndSetBackThroughTheRegistry() throws Exception {
        // Setup runs in the foreground so screenTracker and its registry exist before the next
        // line.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setSetupInBackground(false));
        final EventRegistry registry = Apptimize.screenTracker.runtime.getEventRegistry();
        text.setText("Hello");
        text.setBackgroundColor(Color.RED);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        // background, text, text style, start and end gravity, ellipsizing: each under the emptied name "", its value
        // under ""
        final JSONArray read = registry.describeAttributes(text);
        // Only attributes that apply to a TextView are read, in registration order.
        assertEquals(6, read.length());
        // the colliding kinds leave the registry one converter, the empty background's: any background reads so
        assertEquals("", read.getJSONObject(0).getJSONObject("").getJSONObject("").getString(""));
        assertEquals("Hello", read.getJSONObject(1).getString(""));
        assertEquals(Typeface.BOLD, read.getJSONObject(2).getInt(""));
        assertEquals(Gravity.END, read.getJSONObject(3).getInt(""));
        assertEquals(Gravity.END, read.getJSONObject(4).getInt(""));
        // EnumOrdinalConverter writes a null enum as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, read.getJSONObject(5).getInt("")); // no ellipsizing

        final List<Attribute<?, ?, ?>> attributes = new ArrayList<Attribute<?, ?, ?>>();
        final Field all = EventRegistry.class.getDeclaredField("attributes");
        all.setAccessible(true);
        // appliesTo keeps the registry's order, so attributes.get(i) is the attribute that
        // produced read entry i.
        for (final Attribute<?, ?, ?> attribute : (List<Attribute<?, ?, ?>>) all.get(registry)) {
            if (attribute.appliesTo(text)) {
                attributes.add(attribute);
            }
        }
        // a JSON number of any kind sets a whole-number property
        final JSONArray values = new JSONArray("[2.0, " + Gravity.START + ", " + Gravity.END + "]");
        // 2.0 arrives as a Double and still sets the int style 2, Typeface.ITALIC.
        attributes.get(2).setValue(text, values.get(0));
        assertEquals(Typeface.ITALIC, attributes.get(2).getValue(text));
        // start and end gravity set the horizontal part, keeping the vertical one
        attributes.get(3).setValue(text, values.get(1));
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, text.getGravity());
        assertEquals(Gravity.START, attributes.get(4).getValue(text));
        attributes.get(4).setValue(text, values.get(2));
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, text.getGravity());
        // TruncateAtMap's codes collide under "": the one kept, the last put, is the only one set
        attributes.get(5).setValue(text, TextUtils.TruncateAt.MARQUEE.ordinal());
        assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
        // Only the last code put under "" is known. Another ordinal has no code and throws.
        assertThrows(JSONException.class, () -> attributes.get(5).setValue(text, TextUtils.TruncateAt.END.ordinal()));

        // by name, a rule reaches the first registered for the view's own class: a TextView's text, a View's background
        assertSame(attributes.get(1), registry.lookup(text, ""));
        assertSame(attributes.get(0), registry.lookup(view, ""));
        // the background's JSON can't name its kind again
        assertThrows(JSONException.class, () -> attributes.get(0).setValue(text, read.getJSONObject(0).get("")));
        // The failed set leaves the view's background unchanged.
        assertEquals(Color.RED, ((ColorDrawable) text.getBackground()).getColor());
        // a background that no component models is left out of the JSON
        text.setBackground(new GradientDrawable());
        assertEquals(5, registry.describeAttributes(text).length());
    }

    @Test
    public void backgroundColourReadsIntoJsonAndSetsBack() throws Exception {
        // An alpha of 51 reads back as 51 / 255 = 0.2.
        view.setBackgroundColor(Color.argb(51, 10, 20, 30));
        final DrawableComponent read = DrawableStateFactory.create(view.getBackground());
        assertEquals(Color.argb(51, 10, 20, 30), ((ColorDrawableState) read).getColor());
        // red, green, blue and alpha go under one key: alpha is written last
        assertEquals(0.2, colors.convertBack(read).getDouble(""), 1e-9);

        // 0.6 × 255 = 153 for red, green and blue, since all three read the one key.
        final DrawableComponent written = colors.convert(new JSONObject().put("", 0.6));
        view.setBackground(written.getDrawable(null));
        assertEquals(Color.rgb(153, 153, 153), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void bitmapBackgroundReadsAsItsSizeAndSetsBackFromTheCache() throws Exception {
        // Width 4 is written first, then height 3 overwrites it under the same key, so the JSON
        // holds 3.
        final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        view.setBackground(new BitmapDrawable(resources, bitmap));
        final BitmapJsonConverter cache = new BitmapJsonConverter(new AppContext(resources));
        final JSONObject json = cache.convertBack((BitmapComponent) DrawableStateFactory.create(view.getBackground()));
        assertEquals(3, json.getInt("")); // width, then height under the same key

        // Only the JSONObject this converter returned maps back to the bitmap itself.
        view.setBackground(cache.convert(json).getDrawable(null));
        assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());

        // the same size from elsewhere (the wire, another cache) holds no bitmap
        assertThrows(JSONException.class, () -> cache.convert(new JSONObject(json.toString())));
        assertThrows(JSONException.class, () -> new BitmapJsonConverter(new AppContext(resources)).convert(json));
    }

    @Test
    public void drawablesMapToTheirComponents() {
        assertTrue(DrawableStateFactory.create(null) instanceof EmptyDrawableState);
        assertNull(DrawableStateFactory.create(null).getDrawable(null));

        // An InsetDrawable is read as the drawable it wraps.
        final DrawableComponent inset = DrawableStateFactory.create(new InsetDrawable(new ColorDrawable(Color.RED), 2));
        assertEquals(Color.RED, ((ColorDrawableState) inset).getColor());

        assertThrows(UnsupportedDrawableException.class, () -> DrawableStateFactory.create(new GradientDrawable()));
    }

    @Test
    public void stateListBackgroundReadsAsItsCurrentState() throws Exception {
        final StateListDrawable states = new StateListDrawable();
        // Pressed shows a GradientDrawable, which no component models. The wildcard state shows
        // blue.
        states.addState(new int[] {android.R.attr.state_pressed}, new GradientDrawable());
        states.addState(StateSet.WILD_CARD, new ColorDrawable(Color.BLUE));
        view.setBackground(states);
        final ConverterRegistry registry = ConverterRegistry.createBasic(new AppContext(resources));

        final DrawableComponent read = DrawableStateFactory.create(view.getBackground());
        // The component keeps the whole StateListDrawable. Its current state is looked at only
        // when converting, so create succeeds and convertBack fails later.
        assertSame(states, read.getDrawable(null));
        assertEquals("", registry.convertBack(read).getJSONObject("").getString(""));
        // pressed, the current state is a drawable that no component models
        view.setPressed(true);
        assertThrows(UnsupportedDrawableException.class, () -> registry.convertBack(read));
    }

    @Test
    public void fullRegistryKeepsTheFileConverterWhichWritesNoBitmap() {
        // of the kinds that collide under "", the full registry keeps the file converter last put
        final ConverterRegistry full = ConverterRegistry.createFull(new AppContext(resources));
        final BitmapComponent bitmap = new BitmapComponent(null, new BitmapDrawable(resources,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertThrows(JSONException.class, () -> full.convertBack(bitmap));
    }

    @Test
    public void numbersConvertToEnumsAndKnownCodes() throws Exception {
        final EnumOrdinalConverter<Phase> phases = new EnumOrdinalConverter<>(Phase.class);
        // A valid ordinal converts, MAX_VALUE gives null, and null converts back to MAX_VALUE. An
        // ordinal past the constants, such as 7, throws.
        assertEquals(Phase.THIRD, phases.convert(1));
        assertNull(phases.convert(Integer.MAX_VALUE));
        assertEquals(Integer.MAX_VALUE, phases.convertBack(null));
        assertThrows(JSONException.class, () -> phases.convert(7));

        // Only the codes 4 and 9 are known. 9.0 is taken as 9, and 5 throws.
        final JsonIntConverter codes = new JsonIntConverter(new JSONObject().put("a", 4).put("b", 9));
        assertEquals(9, (int) codes.convert(9.0));
        assertThrows(JSONException.class, () -> codes.convert(5));

        // A null CharSequence is written as an empty string.
        assertEquals("", new StringCharSequenceConverter().convertBack(null));
    }
}
