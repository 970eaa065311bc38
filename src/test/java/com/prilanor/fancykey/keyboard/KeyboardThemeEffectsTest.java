/*
 * Robolectric tests that check a saved custom theme reaches the running keyboard. Each photo test
 * builds a CustomTheme through a bare Activity, gives it a photo and cloud resources fetched by
 * download, saves it and selects it as the default before KeyboardHarness starts, so the keyboard
 * reads the saved theme. Screens are then checked pixel by pixel against PHOTO_COLOR. shape turns
 * a screen region into a bit string, so a set of strings counts how many distinct glyphs or icons
 * there are. The key-style test renders each bundled style on its own and checks label contrast.
 */
package com.prilanor.fancykey.keyboard;

import static com.prilanor.fancykey.themes.ThemeEditing.idle;
import static com.prilanor.fancykey.themes.ThemeEditing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

import com.parse.ParseException;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.customization.ButtonDrawer;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.ButtonStyleManager;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.menu.MenuItem;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeEditing;
import com.prilanor.fancykey.themes.ThemeManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardThemeEffectsTest {

    /**
     * The photo is painted entirely in this opaque colour, so a screen pixel equal to it is photo
     * showing through.
     */
    private static final int PHOTO_COLOR = 0xFF3366CC;
    /**
     * The tests save with the suffix "1500000000000" and then select this name, so the two must
     * stay in step; the sound path is also built from it.
     */
    private static final String THEME = "custom_1500000000000";

    @Test
    public void customThemeGivesTheKeyboardItsBackgroundSoundAndTapEffect() throws Exception {
        ThemeEditing.prepareHost();
        // A theme made in an editor: a photo background, a downloaded key sound and tap effect.
        SoundMeta pop = download(CloudMetaLoader.getInstance()::loadSounds, "pop");
        TapEffectMeta spark = download(CloudMetaLoader.getInstance()::loadTapEffects, "spark");
        // The Activity serves only as a Context; the cast on the next line fails if getTheme
        // returns something other than a CustomTheme for it.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(editor);
        // 360dp at xhdpi (2x) is 720 px, so the band spans the full screen width.
        Bitmap band = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
        band.eraseColor(PHOTO_COLOR);
        // A cut-out picture: clear where the menu bar lies.
        band.setPixels(new int[720 * 100], 0, 720, 0, 0, 720, 100);
        theme.chooseClipBackground(band, band);
        theme.setSound(pop);
        theme.setTapEffect(spark);
        idle(500);
        assertTrue(theme.save("1500000000000"));
        // The name list is reloaded so THEME is known, and the editor's custom theme is released
        // so the keyboard started next takes the theme from what was saved.
        ThemeManager.getInstance().loadThemeNames();
        ThemeManager.getInstance().releaseCustomTheme();
        ThemeManager.getInstance().setDefaultTheme(THEME);

        KeyboardHarness kb = KeyboardHarness.start();

        // The photo shows between the keys: left of "a".
        Key a = kb.key("a");
        int[] at = new int[2];
        kb.inputView.getKeyboardPanel().getLocationInWindow(at);
        Bitmap screen = kb.draw();
        // Window position of the panel plus the key's offset, 4 px left of the key's left edge at
        // half its height; with a at x=10, the sample lands at at[0]+6.
        assertEquals(PHOTO_COLOR, screen.getPixel(at[0] + a.getX() - 4, at[1] + a.getY() + a.getHeight() / 2));

        // A letter plays the theme's sound once the pool has loaded it.
        kb.tap("a");
        // The shadow pool finishes a load only when told, so the path is reported loaded before
        // the play can be seen.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        String sound = new File(ThemeManager.getInstance().getThemesDirectory(), THEME + "/sound/pop_a.ogg").getAbsolutePath();
        shadowOf(pool).notifyPathLoaded(sound, true);
        waitUntil("the key sound", () -> shadowOf(pool).wasPathPlayed(sound));

        // The tap effect the keyboard starts on a letter comes from the theme's own copy.
        Theme used = ThemeManager.getInstance().getTheme(kb.service);
        assertTrue(used.hasTapEffect());
        // The effect file must sit in the theme's own tap-effect directory, not just where it was
        // downloaded.
        assertTrue(new File(used.getTapEffectDir(), "spark.p").exists());
        kb.destroy();
    }

    @Test
    public void everyBundledKeyStyleShowsTheTemplatesLabelsReadably() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The label colour of a freshly made custom theme, which every bundled style is checked
        // against.
        int label = ((CustomTheme) ThemeManager.getInstance().getTheme(editor)).getFontColorValue();
        for (ButtonMeta style : ButtonStyleManager.getInstance().getButtonMetas()) {
            Bitmap key = new ButtonDrawer(style.getButtonBean(), 72, 108).render(false);
            // The fill's own colour: the rendered layers leave its centre partly translucent.
            int fill = ColorUtils.setAlphaComponent(key.getPixel(36, 54), 255);
            // Each style must reach a 3:1 ratio; the style name in the message identifies the one
            // that fails.
            assertTrue(style.getName(), ColorUtils.calculateContrast(label, fill) >= 3);
        }
    }

    @Test
    public void aPhotoThemeWithAServedFontShowsItsLettersIconsAndPanelsApart() throws Exception {
        ThemeEditing.prepareHost();
        FontMeta sans = download(CloudMetaLoader.getInstance()::loadFonts, "SampleSans.ttf");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(editor);
        idle(500);
        // The count is read before any change, and the wait below needs at least two more counts
        // after the photo and font are set.
        int loaded = theme.getBgHasSettingTimes();
        Bitmap photo = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        theme.chooseClipBackground(photo, photo);
        theme.setFont(sans);
        waitUntil("the menu colours", () -> theme.getBgHasSettingTimes() >= loaded + 2);
        assertTrue(theme.save("1500000000000"));
        ThemeManager.getInstance().loadThemeNames();
        ThemeManager.getInstance().releaseCustomTheme();
        ThemeManager.getInstance().setDefaultTheme(THEME);
        KeyboardHarness kb = KeyboardHarness.start();

        // The served font draws each letter its own way.
        Set<String> shapes = new HashSet<>();
        Bitmap screen = kb.draw();
        for (String letter : new String[]{"l", "m"}) {
            shapes.add(keyShape(kb, screen, letter, true));
        }
        // Shift once and off, delete and enter: each icon its own shape.
        shapes.add(keyShape(kb, screen, "shift", false));
        kb.tap("shift");
        screen = kb.draw();
        for (String action : new String[]{"shift", "delete", "enter"}) {
            shapes.add(keyShape(kb, screen, action, false));
        }
        // 2 letters, shift before the tap, then shift, delete and enter make 6; a set of six means
        // no two shapes match, including shift before and after.
        assertEquals(6, shapes.size());

        // The menu bar: the unselected icons stand out from the photo, each its own shape, and the
        // selected one shows in another colour.
        MenuBarView bar = kb.inputView.getMenuBarView();
        // Private fields of the bar, read through reflection.
        List<MenuItem> items = ReflectionHelpers.getField(bar, "items");
        int selected = ReflectionHelpers.getField(bar, "selectedIndex");
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        Set<String> icons = new HashSet<>();
        Set<Integer> colours = new HashSet<>();
        int left = at[0];
        for (int i = 0; i < items.size(); i++) {
            Drawable icon = items.get(i).getIcon(bar.getContext(), false);
            // Each icon is scaled to the bar's height with its aspect ratio kept, and the cells
            // are placed edge to edge from the bar's left; a 48x32 icon on a 64 px bar gives a 96
            // px cell.
            int width = icon.getIntrinsicWidth() * bar.getHeight() / icon.getIntrinsicHeight();
            Rect cell = new Rect(left, at[1], left + width, at[1] + bar.getHeight());
            // The selected icon is drawn in another colour, so it is left out of the shape set and
            // appears only in the colour set.
            if (i != selected) {
                icons.add(shape(screen, cell, PHOTO_COLOR));
            }
            // The sample row sits 12/32 down the cell, e.g. row 24 of a 64 px bar.
            colours.add(screen.getPixel(cell.centerX(), cell.top + bar.getHeight() * 12 / 32));
            left += width;
        }
        assertEquals(items.size() - 1, icons.size());
        // Unselected icons all share one colour, and the selected one adds exactly one more.
        assertEquals(2, colours.size());

        // The tools panel's tabs keep their text readable on the menu colour.
        kb.openPanel(3);
        View tab = kb.inputView.getToolsPanel().findViewById(R.id.tab_clipboard);
        tab.getLocationInWindow(at);
        int text = ThemeManager.getInstance().getTheme(kb.service).getColor("SegmentControl_Text_Color_Key");
        // A pixel 2 px inside the tab's top-left corner stands for the tab's background.
        assertTrue(ColorUtils.calculateContrast(text, kb.draw().getPixel(at[0] + 2, at[1] + 2)) >= 3);
        kb.destroy();
    }

    /**
     * What a key shows on the screen that stands out from its fill (text keys) or from the photo,
     * cut to its bounds: "width x height" and one bit a pixel.
     */
    private static String keyShape(KeyboardHarness kb, Bitmap screen, String label, boolean textKey) {
        Key key = kb.key(label);
        int[] at = new int[2];
        kb.inputView.getKeyboardPanel().getLocationInWindow(at);
        Rect rect = new Rect(at[0] + key.getX(), at[1] + key.getY(),
                at[0] + key.getX() + key.getWidth(), at[1] + key.getY() + key.getHeight());
        // Text keys sample their fill 8 px in from the left edge at mid-height; icon keys are
        // compared with the photo colour.
        int fill = textKey ? screen.getPixel(rect.left + 8, rect.centerY()) : PHOTO_COLOR;
        if (textKey) {
            // Trimming 6 px from each side keeps the key's edges out of the shape.
            rect.inset(6, 6);
        }
        return shape(screen, rect, fill);
    }

    /**
     * A first pass finds the box around the pixels that contrast at least 1.5:1 with the
     * background, and a second pass writes one bit per pixel in it. Rect.union(x, y) sets
     * right/bottom to the last hit pixel, so width() is one short and the loops use <=. Hits in
     * columns 10 to 12 give "2x..." with three bits per row. With no hits the result is "".
     */
    private static String shape(Bitmap screen, Rect rect, int background) {
        Rect bounds = null;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                if (ColorUtils.calculateContrast(screen.getPixel(x, y), background) >= 1.5) {
                    bounds = bounds == null ? new Rect(x, y, x, y) : bounds;
                    bounds.union(x, y);
                }
            }
        }
        if (bounds == null) {
            return "";
        }
        StringBuilder bits = new StringBuilder(bounds.width() + "x" + bounds.height() + ":");
        for (int y = bounds.top; y <= bounds.bottom; y++) {
            for (int x = bounds.left; x <= bounds.right; x++) {
                bits.append(ColorUtils.calculateContrast(screen.getPixel(x, y), background) >= 1.5 ? '1' : '0');
            }
        }
        return bits.toString();
    }

    /** Looks a resource up in the Parse catalogue and downloads it as the editors do. */
    private static <T extends MetaData> T download(Consumer<CloudMetaLoader.LoadCallback<T>> catalogue,
            String name) throws InterruptedException {
        // A one-slot array lets the anonymous callback store either the match or the
        // ParseException.
        final Object[] found = new Object[1];
        catalogue.accept(new CloudMetaLoader.LoadCallback<T>() {
            @Override
            public void onSuccess(List<T> metas) {
                // A later match with the same name overwrites an earlier one; with no match the
                // slot stays null and the wait below is not ended by it.
                for (T meta : metas) {
                    if (name.equals(meta.getName())) {
                        found[0] = meta;
                    }
                }
            }

            @Override
            public void onError(ParseException e) {
                found[0] = e;
            }
        });
        waitUntil("the catalogue", () -> found[0] != null);
        // When onError stored an exception, the message shows it.
        assertTrue(String.valueOf(found[0]), found[0] instanceof MetaData);
        T meta = (T) found[0];
        // The dialog downloads the resource named in the extra and finishes; the test waits for it
        // to finish and requires RESULT_OK.
        Activity dialog = Robolectric.buildActivity(ResourceDownloadDialogActivity.class,
                new Intent().putExtra("resource_META", meta)).setup().get();
        waitUntil("the download", dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        return meta;
    }
}
