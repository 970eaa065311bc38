/*
 * Builds a custom theme end to end in the theme editor. The steps are a downloaded background, a
 * gallery photo clipped into a new background, the landscape view, a button style and shape, a
 * downloaded font with a colour, a tap effect, a key sound, and finally saving. The ThemeEditing
 * helpers answer activities the editor starts and wait for text, resources or conditions before
 * the test taps anything. clip and choose wrap the two recurring steps: clipping an image on the
 * clip screen, and picking a resource from a tab. The theme object taken from ThemeManager at the
 * start is checked after each edit, and the saved theme is checked at the end.
 */
package com.prilanor.fancykey.themeedit;

import static com.prilanor.fancykey.themes.ThemeEditing.answer;
import static com.prilanor.fancykey.themes.ThemeEditing.idle;
import static com.prilanor.fancykey.themes.ThemeEditing.waitForText;
import static com.prilanor.fancykey.themes.ThemeEditing.waitForResource;
import static com.prilanor.fancykey.themes.ThemeEditing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.activity.SaveThemeActivity;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.themeedit.BgRes.BgResActivity;
import com.prilanor.fancykey.themeedit.binder.ResourceItem;
import com.prilanor.fancykey.themeedit.BgRes.ClipBackgroundActivity;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeEditing;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.KeyboardMetrics;
import com.prilanor.fancykey.view.BgRes2ClipDialog;
import com.prilanor.fancykey.view.ThemeSaveDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics makes bitmaps hold real pixels, so their colours can be read back. The
 * qualifiers fix screen size and density, so the pixel heights compared below come out the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeEditorTest {

    /**
     * The single colour the fake gallery photo is filled with. Finding it at a background's centre
     * shows the photo was used, not the downloaded image.
     */
    private static final int PHOTO_COLOR = 0xFF3366CC;
    /**
     * Maps a list's adapter item to its MetaData so waitForResource can match a resource by name;
     * items of any other kind give null.
     */
    private static final Function<Object, MetaData> META =
            item -> item instanceof ResourceItem ? ((ResourceItem) item).meta : null;

    @Test
    public void photoAndDownloadedResourcesMakeACustomTheme() throws Exception {
        ThemeEditing.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        // The keyboard is already the one in use.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.keyboard.FancyKeyboardService");
        ActivityController<ThemeEditorActivity> controller = Robolectric.buildActivity(ThemeEditorActivity.class).setup();
        ThemeEditorActivity editor = controller.get();
        idle(100);
        RecyclerView list = editor.findViewById(R.id.theme_editor_activity_editor_recycle);
        // The cast expects the editor to be working on a CustomTheme, and this same object is
        // inspected after each edit.
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(editor);

        // A downloaded background: chosen among the background resources, then clipped.
        list.findViewById(R.id.to_bg_res_btn).performClick();
        // The callback gets the background resource screen the editor started. It picks the
        // category by its label, then the "Sunset" resource on that category's page.
        answer(editor, BgResActivity.class, resources -> {
            try {
                waitForText(resources.findViewById(R.id.bg_res_category_indicator), "nature").performClick();
                waitForResource(resources.findViewById(R.id.bg_res_category_pager).findViewWithTag("nature")
                        .findViewById(R.id.bg_res_recycle), META, "Sunset").performClick();
                // The apply button is clicked only once it has a click listener, since before that
                // performClick would do nothing.
                waitUntil("the clip preview", () -> ShadowDialog.getLatestDialog() instanceof BgRes2ClipDialog
                        && ShadowDialog.getLatestDialog().findViewById(R.id.apply_unlock).hasOnClickListeners());
                ShadowDialog.getLatestDialog().findViewById(R.id.apply_unlock).performClick();
            } catch (InterruptedException e) {
                // InterruptedException is wrapped because the callback cannot throw it as a
                // checked exception.
                throw new AssertionError(e);
            }
        });
        Intent toClip = shadowOf(editor).getNextStartedActivity();
        // The clip screen is handed the path of the downloaded background file.
        assertTrue(toClip.getStringExtra("bmp_path").endsWith("bg_sunset.jpg"));
        clip(controller, toClip);
        // This bitmap is kept so the photo step can show it was replaced by a different one.
        Bitmap downloaded = ((BitmapDrawable) theme.getBackground(true)).getBitmap();

        // The gallery tile asks for storage access, then opens the gallery.
        list.findViewById(R.id.to_choose_again_btn).performClick();
        idle(100);
        list.findViewById(R.id.to_gallery_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertNotNull("no permission request", asked);
        // The permission is granted in the shadow application and the result is then delivered to
        // the editor directly. The results array has two entries, one for each permission the
        // editor is expected to ask for.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery hands back a photo: on the clip screen its band becomes the background.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 600 by 900 single-colour image is encoded as PNG. The supplier returns a fresh stream
        // over the same bytes on every open, so the photo can be read more than once.
        Bitmap source = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        source.eraseColor(PHOTO_COLOR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] photoBytes = png.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(photoBytes));
        // The gallery's answer is a result intent carrying the photo's content URI as its data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        clip(controller, shadowOf(editor).getNextStartedActivity());
        Bitmap background = ((BitmapDrawable) theme.getBackground(true)).getBitmap();
        assertTrue(background != downloaded);
        assertEquals(PHOTO_COLOR, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
        // The portrait background is cut to the keyboard's default portrait height, read from the
        // dimension resource at this screen's density.
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.default_im_height_portrait), background.getHeight());
        Bitmap landscape = ((BitmapDrawable) theme.getBackground(false)).getBitmap();
        assertEquals(PHOTO_COLOR, landscape.getPixel(landscape.getWidth() / 2, landscape.getHeight() / 2));

        // Landscape squeezes the keyboard to the screen's sides (portrait, as Save shows it, is whole).
        editor.findViewById(R.id.theme_editor_activity_landscape_rlt).performClick();
        idle(100);
        // In landscape the editor shows the keyboard at the scaled total height.
        assertEquals(KeyboardMetrics.scaledTotalHeight(editor), editor.findViewById(R.id.custom_keyboard_view).getHeight());

        // A button style, and its shape from the tool panel.
        choose(editor, R.id.theme_editor_activity_button_item_btn, "buttonstyle_2.json", false);
        View shapes = editor.findViewById(R.id.custom_tool_viewpager).findViewById(R.id.shape);
        ((RecyclerView) shapes).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.style_btn).performClick();
        assertEquals(3, theme.getButtonShape());

        // A downloaded font, and its colour from the tool panel.
        choose(editor, R.id.theme_editor_activity_font_item_btn, "Sample Sans", true);
        assertEquals("SampleSans.ttf", theme.getFontMeta().getName());
        editor.findViewById(R.id.custom_tool_viewpager).findViewById(R.id.red_iv).performClick();
        // The colour compared is the resolved resource value, so the theme stores the colour
        // itself, not its resource id.
        int red = editor.getResources().getColor(R.color.custom_red);
        assertEquals(red, theme.getFontColorValue());

        // A downloaded tap effect and key sound.
        choose(editor, R.id.theme_editor_activity_effect_item_btn, "Spark", true);
        assertEquals("spark", theme.getTapEffectMeta().getName());
        choose(editor, R.id.theme_editor_activity_sound_item_btn, "Pop", true);
        assertEquals("pop", theme.getSoundMeta().getName());

        // Saving shows the preview; OK stores the theme under the time and makes it the keyboard's.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // screens started earlier
        }
        editor.findViewById(R.id.theme_editor_activity_customize_save).performClick();
        waitUntil("the save dialog", () -> ShadowDialog.getLatestDialog() instanceof ThemeSaveDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Peeking leaves the intent in the queue, so the following get still returns it.
        waitUntil("the saved theme screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent saved = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveThemeActivity.class.getName(), saved.getComponent().getClassName());
        // The dialog asks for no name: the theme is named after the time of saving.
        String name = "custom_" + saved.getStringExtra("customizeThemeName");
        assertTrue(name, name.matches("custom_\\d+"));
        assertEquals(name, UserSettings.getInstance().getCurrentTheme());
        assertTrue(editor.isFinishing());

        // Reading the theme again through the application context gives the one the keyboard will
        // use, checked here against the editor's choices.
        Theme used = ThemeManager.getInstance().getTheme(app);
        assertEquals(name, used.getName());
        assertEquals("pop", used.getSoundName());
        assertEquals("spark", used.getTapEffectName());
        assertEquals("SampleSans.ttf", used.getFontAttribute().getFontFileName());
        assertEquals(red, used.getFontAttribute().getTextColor());
        Bitmap drawn = ((BitmapDrawable) used.getBackground(true)).getBitmap();
        assertEquals(PHOTO_COLOR, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // Saved from the landscape view, the preview is the whole keyboard.
        Bitmap preview = BitmapFactory.decodeFile(ThemeManager.getInstance().getThemesDirectory() + "/" + name + "/preview.jpg");
        // The preview's height is the unscaled keyboard height, unlike the scaled height the
        // landscape view showed.
        assertEquals(KeyboardMetrics.standardTotalHeight(editor), preview.getHeight());
    }

    /** Clips on the clip screen and goes back to the editor as its "next" does. */
    private static void clip(ActivityController<ThemeEditorActivity> editor, Intent toClip) {
        // Runs the clip screen with the intent the editor started and taps its save button. It
        // then passes the intent that screen started back to the editor through newIntent, which
        // Robolectric delivers to onNewIntent; the half-second idle gives the editor time to apply
        // the clipped image.
        assertEquals(ClipBackgroundActivity.class.getName(), toClip.getComponent().getClassName());
        ClipBackgroundActivity clip = Robolectric.buildActivity(ClipBackgroundActivity.class, toClip).setup().get();
        idle(100);
        clip.findViewById(R.id.customize_save).performClick();
        editor.newIntent(shadowOf(clip).getNextStartedActivity());
        idle(500);
    }

    /** Opens a tab, taps a resource and, when it is not on the device yet, lets it download. */
    private static void choose(ThemeEditorActivity editor, int tab, String name, boolean download)
            throws InterruptedException {
        idle(100);
        editor.findViewById(tab).performClick();
        // The resource is found by its meta name in the editor's list, and its icon is tapped
        // rather than the whole row.
        waitForResource(editor.findViewById(R.id.theme_editor_activity_editor_recycle), META, name)
                .findViewById(R.id.resource_icon).performClick();
        idle(1000);
        // A resource not yet on the device opens the download dialog activity, which answer
        // handles with no callback. Resources already present, such as the button style, skip this
        // step.
        if (download) {
            answer(editor, ResourceDownloadDialogActivity.class, null);
        }
        idle(500);
    }
}
