/*
 * Drives the theme customizer end to end under native graphics on a fixed 360x640 dp xhdpi screen.
 * The first test goes from the main screen to the customizer, picks a downloaded background, swaps
 * in a gallery photo through the clip screen, then adds a button shape, a font and its colour, a
 * tap effect and a sound, saves, and checks the saved theme becomes the current one with every
 * choice kept. The second saves two themes made without a photo and compares the background centre
 * in portrait and landscape; the third gives the clip screen a camera shot that is no image. The
 * helpers start, category, choose, toolPage and save wrap the looper waits each screen needs.
 */
package com.prilanor.fancykey.activity.customization;

import static com.prilanor.fancykey.themes.ThemeEditing.answer;
import static com.prilanor.fancykey.themes.ThemeEditing.idle;
import static com.prilanor.fancykey.themes.ThemeEditing.waitForResource;
import static com.prilanor.fancykey.themes.ThemeEditing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.activity.SaveThemeResultActivity;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.dialog.ThemeSaveDialog;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeEditing;
import com.prilanor.fancykey.themes.ThemeManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomThemeActivityTest {

    /**
     * The fake photo is filled with this one opaque colour, so any pixel of a background made from
     * it must read back as this value.
     */
    private static final int PHOTO_COLOR = 0xFF3366CC;
    /**
     * Grid items that are not ResourceItems, such as the buttons, map to null; choose passes this
     * to waitForResource together with a resource name.
     */
    private static final Function<Object, MetaData> META =
            item -> item instanceof ResourceItem ? ((ResourceItem) item).metaData : null;

    @Test
    public void photoAndDownloadedResourcesMakeACustomTheme() throws Exception {
        ThemeEditing.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        // A Plus user who has set the keyboard up: the grids carry no ad tile (its wobble loops
        // without end and would never let the looper settle), and the app opens on its main screen.
        UsageDataStore.getInstance().setFkLogEnabled(true);
        UsageDataStore.getInstance().setKeyboardActivationSuccess();
        // The controller is kept so the later single-task relaunch of the main screen can be
        // delivered to this same instance with newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        main.get().findViewById(R.id.custom_tv).performClick();
        // The tap records the start on the main activity's shadow; start builds the customizer
        // from that intent.
        ActivityController<CustomThemeActivity> first = start(shadowOf(main.get()).getNextStartedActivity());
        CustomThemeActivity customizer = first.get();

        // A downloaded background.
        choose(customizer, "Sunset", true);
        // The theme under edit is read back from ThemeManager, and the same object is checked
        // after each later choice.
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(customizer);
        assertEquals("bg_sunset.jpg", theme.getBackgroundMeta().getName());

        // The gallery hands back a photo; the customizer hands over to the clip screen.
        RecyclerView grid = customizer.findViewById(R.id.choose_recycler_view);
        List<?> items = ((MultiTypeAdapter) grid.getAdapter()).getItems();
        // Stays -1 unless a ButtonItem of type 2 is in the grid; the loop keeps the last such item
        // as the gallery button.
        int gallery = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ButtonItem && ((ButtonItem) items.get(i)).getType() == 2) {
                gallery = i;
            }
        }
        // RecyclerView has view holders only for laid-out rows, so the button is scrolled into
        // view before it is looked up.
        grid.scrollToPosition(gallery);
        idle(100);
        grid.findViewHolderForAdapterPosition(gallery).itemView.findViewById(R.id.customize_bg_btn).performClick();
        // The button starts a chooser for a result; the actual pick request travels inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(customizer).getNextStartedActivityForResult();
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 600x900 image in PHOTO_COLOR is compressed to PNG, and the supplier returns a fresh
        // stream over those bytes each time the photo's uri is opened.
        Bitmap source = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        source.eraseColor(PHOTO_COLOR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] photoBytes = png.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(photoBytes));
        // Handing the pick back as RESULT_OK with the photo's uri makes the customizer start the
        // clip screen and finish itself.
        shadowOf(customizer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent toClip = shadowOf(customizer).getNextStartedActivity();
        assertEquals(ClipBackgroundActivity.class.getName(), toClip.getComponent().getClassName());
        assertTrue(customizer.isFinishing());
        ClipBackgroundActivity clip = Robolectric.buildActivity(ClipBackgroundActivity.class, toClip).setup().get();
        // The finishing first customizer is taken through pause, stop and destroy, as the system
        // would do once the clip screen is up.
        first.pause().stop().destroy();
        idle(100);
        clip.findViewById(R.id.customize_save).performClick();
        Intent next = shadowOf(clip).getNextStartedActivity();
        // The save on the clip screen must lead back to the customizer with themeType 3 instead of
        // the default 0.
        assertEquals(3, next.getIntExtra("themeType", 0));
        ActivityController<CustomThemeActivity> second = start(next);
        customizer = second.get();
        theme = (CustomTheme) ThemeManager.getInstance().getTheme(customizer);
        Bitmap background = ((BitmapDrawable) theme.getBackground()).getBitmap();
        // The centre pixel shows the photo became the background, and its height equals the
        // portrait keyboard height resource.
        assertEquals(PHOTO_COLOR, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
        assertEquals(customizer.getResources().getDimensionPixelSize(R.dimen.default_im_height_portrait), background.getHeight());

        // With a photo the categories start at buttons: a button style and its shape.
        choose(customizer, "buttonstyle_2.json", false);
        RecyclerView shapes = toolPage(customizer, R.string.custom_shape).findViewById(R.id.shape);
        // Tapping the shape at position 3 must set button shape 3.
        shapes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.style_btn).performClick();
        assertEquals(3, theme.getButtonShape());

        // A downloaded font and its colour.
        category(customizer, 1);
        choose(customizer, "Sample Sans", true);
        assertEquals("SampleSans.ttf", theme.getFontMeta().getName());
        toolPage(customizer, R.string.custom_font_color).findViewById(R.id.red_iv).performClick();
        // The red circle must set the font colour to exactly this resource colour.
        int red = customizer.getResources().getColor(R.color.custom_red);
        assertEquals(red, theme.getFontColorValue());

        // A downloaded tap effect and key sound.
        category(customizer, 2);
        choose(customizer, "Spark", true);
        assertEquals("spark", theme.getTapEffectMeta().getName());
        category(customizer, 4);
        choose(customizer, "Pop", true);
        assertEquals("pop", theme.getSoundMeta().getName());

        // Saving stores the theme under the time; the result screen hands it to My Themes, which
        // makes it the keyboard's theme.
        Intent result = save(second);
        // save has already checked that this name is custom_ followed by digits.
        String name = result.getStringExtra("customizeThemeName");

        // Back on the result screen returns to the main screen (one per task), on My Themes.
        SaveThemeResultActivity done = Robolectric.buildActivity(SaveThemeResultActivity.class, result).setup().get();
        done.onBackPressed();
        Intent mine = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
        // The launch mode comes from the manifest; because it is single task, the existing main
        // screen receives the intent instead of a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(mine.getComponent(), 0).launchMode);
        main.newIntent(mine);
        idle(500);
        assertEquals(name, UserSettings.getInstance().getCurrentTheme());

        // Read through the application context, the current theme must carry every choice: name,
        // sound, tap effect, font file, font colour and the photo background.
        Theme used = ThemeManager.getInstance().getTheme(app);
        assertEquals(name, used.getName());
        assertEquals("pop", used.getSoundName());
        assertEquals("spark", used.getTapEffectName());
        assertEquals("SampleSans.ttf", used.getFontAttribute().getFontFileName());
        assertEquals(red, used.getFontAttribute().getTextColor());
        Bitmap drawn = ((BitmapDrawable) used.getBackground(true)).getBitmap();
        assertEquals(PHOTO_COLOR, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void newThemesWithoutAPhotoKeepABackgroundInBothOrientations() throws Exception {
        ThemeEditing.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        UsageDataStore.getInstance().setFkLogEnabled(true);
        // The same plain intent serves both starts below.
        Intent create = new Intent(app, CustomThemeActivity.class);

        // Only a new key sound: the template's background.
        ActivityController<CustomThemeActivity> soundOnly = start(create);
        // Without a photo the category bar keeps its background category first, so the tap effect
        // and sound sit one place later than in the first test, at 3 and 5 instead of 2 and 4.
        category(soundOnly.get(), 5);
        choose(soundOnly.get(), "Pop", true);
        save(soundOnly);

        // A served background with a tap effect and a sound: the background fills both.
        ActivityController<CustomThemeActivity> forest = start(create);
        choose(forest.get(), "Forest", true);
        category(forest.get(), 3);
        choose(forest.get(), "Spark", true);
        category(forest.get(), 5);
        // Pop was downloaded when the first theme was made, so no download dialog is answered
        // here.
        choose(forest.get(), "Pop", false);
        String name = save(forest).getStringExtra("customizeThemeName");
        // Slot 0 holds the portrait centre pixel and slot 1 the landscape one.
        int[] centre = new int[2];
        for (boolean portrait : new boolean[]{true, false}) {
            Theme saved = new Theme(name);
            // Each orientation is loaded from the saved theme separately, and each load must
            // succeed.
            assertTrue(saved.load(app, portrait));
            Bitmap drawn = ((BitmapDrawable) saved.getBackground(portrait)).getBitmap();
            centre[portrait ? 0 : 1] = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        }
        // Equal centre colours show the Forest background was kept in both orientations.
        assertEquals(centre[0], centre[1]);
    }

    @Test
    public void anUnreadableCameraShotClosesTheClipScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera leaves its shot where the clip screen reads it, but the file is no image.
        File shot = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "FancyKey/image");
        // The directory is created first so that writing the fake shot does not fail on a missing
        // parent.
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), "not an image".getBytes("UTF-8"));
        Intent toClip = new Intent(app, ClipBackgroundActivity.class).putExtra("requestCode", 13);
        ClipBackgroundActivity clip = Robolectric.buildActivity(ClipBackgroundActivity.class, toClip).setup().get();
        // Finishing right after setup shows the clip screen closed itself during creation when it
        // could not read the shot.
        assertTrue(clip.isFinishing());
    }

    /** Saves the theme as OK in the save dialog does; returns the result screen's intent. */
    private static Intent save(ActivityController<CustomThemeActivity> controller) throws InterruptedException {
        CustomThemeActivity customizer = controller.get();
        // Draining earlier starts leaves the result screen as the next start to be recorded.
        while (shadowOf(customizer).getNextStartedActivity() != null) {
            // screens started earlier
        }
        idle(100);
        customizer.findViewById(R.id.customize_save).performClick();
        idle(100);
        // Tapping save must open the theme save dialog, whose OK button is then pressed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemeSaveDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Peeking leaves the intent queued, so the get below still returns it.
        waitUntil("the result screen", () -> shadowOf(customizer).peekNextStartedActivity() != null);
        Intent result = shadowOf(customizer).getNextStartedActivity();
        assertEquals(SaveThemeResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("customizeThemeName").matches("custom_\\d+"));
        assertTrue(customizer.isFinishing());
        // The finishing customizer is destroyed so the next start creates a fresh one.
        controller.pause().stop().destroy();
        return result;
    }

    /**
     * Starts the customizer. Its loading spinner turns without end while shown, which it is from
     * the start until the first category has loaded (300 ms on); until then frames come only as
     * the clock moves on, or the looper would never settle.
     */
    private static ActivityController<CustomThemeActivity> start(Intent intent) {
        ShadowChoreographer.setPaused(true);
        ActivityController<CustomThemeActivity> controller =
                Robolectric.buildActivity(CustomThemeActivity.class, intent).setup();
        // 400 ms covers the 300 ms until the first category has loaded, so the spinner is gone
        // before frames resume; the following 100 ms lets them draw.
        idle(400);
        ShadowChoreographer.setPaused(false);
        idle(100);
        return controller;
    }

    /** Selects the category at that place of the category bar; the grid follows 300 ms later. */
    private static void category(CustomThemeActivity customizer, int index) {
        idle(100);
        ((ViewGroup) customizer.findViewById(R.id.indicators)).getChildAt(index).performClick();
        // 400 ms covers the 300 ms until the grid follows the newly selected category.
        idle(400);
    }

    /** Taps a resource; the keyboard slides up and, when it is not on the device, it downloads. */
    private static void choose(CustomThemeActivity customizer, String name, boolean download)
            throws InterruptedException {
        waitForResource(customizer.findViewById(R.id.choose_recycler_view), META, name)
                .findViewById(R.id.resource_icon).performClick();
        // One second lets the keyboard slide up; when a download is expected, the download dialog
        // screen is answered before the last 500 ms of idling.
        idle(1000);
        if (download) {
            answer(customizer, ResourceDownloadDialogActivity.class, null);
        }
        idle(500);
    }

    /** The tool page of that title under the keyboard. */
    private static View toolPage(CustomThemeActivity customizer, int title) {
        ViewPager pager = customizer.findViewById(R.id.custom_tool_viewpager);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Page titles are CharSequences, so they are compared by content with the title
            // string.
            if (customizer.getString(title).contentEquals(adapter.getPageTitle(i))) {
                pager.setCurrentItem(i);
                idle(100);
                // instantiateItem gives the fragment at that position, whose view holds the tool's
                // controls.
                return ((Fragment) adapter.instantiateItem(pager, i)).getView();
            }
        }
        // Reached only when no page has that title.
        throw new AssertionError("no tool " + customizer.getString(title));
    }
}
