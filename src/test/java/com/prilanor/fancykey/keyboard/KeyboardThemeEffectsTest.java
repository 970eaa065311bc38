package com.prilanor.fancykey.keyboard;

import static com.prilanor.fancykey.themes.ThemeEditing.idle;
import static com.prilanor.fancykey.themes.ThemeEditing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;

import com.parse.ParseException;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeEditing;
import com.prilanor.fancykey.themes.ThemeManager;

import java.io.File;
import java.util.List;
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

    private static final int PHOTO_COLOR = 0xFF3366CC;
    private static final String THEME = "custom_1500000000000";

    @Test
    public void customThemeGivesTheKeyboardItsBackgroundSoundAndTapEffect() throws Exception {
        ThemeEditing.prepareHost();
        // A theme made in an editor: a photo background, a downloaded key sound and tap effect.
        SoundMeta pop = download(CloudMetaLoader.getInstance()::loadSounds, "pop");
        TapEffectMeta spark = download(CloudMetaLoader.getInstance()::loadTapEffects, "spark");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(editor);
        Bitmap band = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
        band.eraseColor(PHOTO_COLOR);
        // A cut-out picture: clear where the menu bar lies.
        band.setPixels(new int[720 * 100], 0, 720, 0, 0, 720, 100);
        theme.chooseClipBackground(band, band);
        theme.setSound(pop);
        theme.setTapEffect(spark);
        idle(500);
        assertTrue(theme.save("1500000000000"));
        ThemeManager.getInstance().loadThemeNames();
        ThemeManager.getInstance().releaseCustomTheme();
        ThemeManager.getInstance().setDefaultTheme(THEME);

        KeyboardHarness kb = KeyboardHarness.start();

        // The photo shows between the keys: left of "a".
        Key a = kb.key("a");
        int[] at = new int[2];
        kb.inputView.getKeyboardPanel().getLocationInWindow(at);
        Bitmap screen = kb.draw();
        assertEquals(PHOTO_COLOR, screen.getPixel(at[0] + a.getX() - 4, at[1] + a.getY() + a.getHeight() / 2));

        // A letter plays the theme's sound once the pool has loaded it.
        kb.tap("a");
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        String sound = new File(ThemeManager.getInstance().getThemesDirectory(), THEME + "/sound/pop_a.ogg").getAbsolutePath();
        shadowOf(pool).notifyPathLoaded(sound, true);
        waitUntil("the key sound", () -> shadowOf(pool).wasPathPlayed(sound));

        // The tap effect the keyboard starts on a letter comes from the theme's own copy.
        Theme used = ThemeManager.getInstance().getTheme(kb.service);
        assertTrue(used.hasTapEffect());
        assertTrue(new File(used.getTapEffectDir(), "spark.p").exists());
        kb.destroy();
    }

    /** Looks a resource up in the Parse catalogue and downloads it as the editors do. */
    private static <T extends MetaData> T download(Consumer<CloudMetaLoader.LoadCallback<T>> catalogue,
            String name) throws InterruptedException {
        final Object[] found = new Object[1];
        catalogue.accept(new CloudMetaLoader.LoadCallback<T>() {
            @Override
            public void onSuccess(List<T> metas) {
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
        assertTrue(String.valueOf(found[0]), found[0] instanceof MetaData);
        T meta = (T) found[0];
        Activity dialog = Robolectric.buildActivity(ResourceDownloadDialogActivity.class,
                new Intent().putExtra("resource_META", meta)).setup().get();
        waitUntil("the download", dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        return meta;
    }
}
