/*
 * Drives the keyboard through the test harness to check three fancy-panel tools. A font picked
 * from the font list restyles the letters typed afterwards. The settings view's capitalisation
 * toggle writes through to UserSettings and changes typing. Each settings icon's on and off texts
 * are glyphs of the bundled icon font. pickFont opens the panel, taps the font button and then
 * taps the row whose label matches, while find walks the view tree to reach the font list and
 * settings views by their type.
 */
package com.prilanor.fancykey.keyboard.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.views.FontListView;
import com.prilanor.fancykey.keyboard.views.SettingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The fancy panel's tools, opened from the keyboard's menu bar. */
@RunWith(RobolectricTestRunner.class)
public class FancyPanelTest {

    @Test
    public void aFontChosenInTheFontPanelStylesTheTypedText() {
        // Without the prediction bar the menu bar stays in the toolbar while typing.
        UserSettings.getInstance().setPredictionBar(false);
        KeyboardHarness kb = KeyboardHarness.start();
        // The chosen font only affects text typed after this call returns, so the font is picked
        // before anything is typed.
        pickFont(kb, "Circled");

        assertTrue(kb.inputView.getKeyboardPanel().isShown());
        kb.type("hello");
        // The expected text shows two things at once: auto-capitalisation still raises the first
        // letter, and the font maps every letter to its circled form.
        assertEquals("Ⓗⓔⓛⓛⓞ", kb.text());

        // The list offers a way back to plain letters.
        pickFont(kb, "Normal");
        kb.type("hi");
        // Picking "Normal" leaves the circled letters already in the editor as they are; only the
        // newly typed "hi" comes out as plain letters.
        assertEquals("Ⓗⓔⓛⓛⓞhi", kb.text());
    }

    private static void pickFont(KeyboardHarness kb, String font) {
        kb.openPanel(0);
        FancyPanel panel = kb.inputView.getFancyPanel();
        kb.click(panel.findViewById(R.id.btn_font));

        // The font list is reached by its type, and its first child is taken to be the
        // RecyclerView of fonts, so the cast below fails if that layout changes.
        FontListView fonts = find(panel, FontListView.class);
        RecyclerView list = (RecyclerView) fonts.getChildAt(0);
        View item = null;
        // Only rows the RecyclerView has laid out are its children, so a font far down the list is
        // not found. If several rows show the same name the last one wins, and with no match item
        // stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.font_name);
            if (font.equals(name.getText().toString())) {
                item = list.getChildAt(i);
            }
        }
        kb.click(item);
        // The pause lets work queued by the tap run before the caller types or checks the panel.
        kb.idleFor(200);
    }

    @Test
    public void theSettingsViewTurnsAutoCapitalisationOff() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(0);
        FancyPanel panel = kb.inputView.getFancyPanel();
        kb.click(panel.findViewById(R.id.btn_setting));
        SettingView settings = find(panel, SettingView.class);
        assertTrue(settings.isShown());

        // The tap switches auto-capitalisation off. With it off, typing "hi" on the letter
        // keyboard gives "hi" where it would otherwise give "Hi".
        kb.click(settings.findViewById(R.id.siv_capitalization));

        assertFalse(UserSettings.getInstance().isAutoCapitalization());
        kb.openPanel(1);
        kb.type("hi");
        assertEquals("hi", kb.text());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everySettingsIconShowsInItsFontWhetherItIsOn() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(0);
        FancyPanel panel = kb.inputView.getFancyPanel();
        kb.click(panel.findViewById(R.id.btn_setting));
        // Native graphics mode, set on this test, makes hasGlyph consult this real font file;
        // legacy graphics have no font to check against.
        Paint font = new Paint();
        font.setTypeface(Typeface.createFromAsset(kb.service.getAssets(), "fonts/fancykey-android.ttf"));

        for (int id : new int[] {R.id.siv_battery_save, R.id.siv_sound, R.id.siv_vibration, R.id.siv_auto_correction,
                R.id.siv_capitalization, R.id.siv_swipe, R.id.siv_press_effect, R.id.siv_bg_effect,
                R.id.siv_emoji_predict, R.id.siv_more_setting}) {
            View icon = panel.findViewById(id);
            // The texts are read from private fields by reflection, so renaming checkedText or
            // uncheckedText in the icon view breaks this test.
            String on = ReflectionHelpers.getField(icon, "checkedText");
            String off = ReflectionHelpers.getField(icon, "uncheckedText");
            assertTrue(icon + " checked: " + on, font.hasGlyph(on));
            assertTrue(icon + " unchecked: " + off, font.hasGlyph(off));
            // Different texts ensure the icon visibly changes between its two states.
            assertNotEquals(on, off);
        }
    }

    /**
     * Depth-first, pre-order search. The given view itself is returned if it is of the type;
     * otherwise the children are searched in index order and the first match found that way is
     * returned. Null comes back when nothing in the subtree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
