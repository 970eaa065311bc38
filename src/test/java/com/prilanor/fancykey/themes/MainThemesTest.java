/*
 * Robolectric tests drive MainActivity's theme store the way a user would. Each test builds the
 * activity, waits for a tab's list to fill, taps a theme, finds the dialog that opens by a view id
 * inside it, and clicks its buttons. It then checks the current theme, the installed files and the
 * intents the activity started. setUp and tearDown run around every test through ThemeScreens, so
 * config set in one test is forgotten before the next. The private helpers find a tab's list, a
 * view by its text, and the next started intent.
 */
package com.prilanor.fancykey.themes;

import static com.prilanor.fancykey.themes.ThemeScreens.click;
import static com.prilanor.fancykey.themes.ThemeScreens.currentTheme;
import static com.prilanor.fancykey.themes.ThemeScreens.dialogWith;
import static com.prilanor.fancykey.themes.ThemeScreens.installed;
import static com.prilanor.fancykey.themes.ThemeScreens.names;
import static com.prilanor.fancykey.themes.ThemeScreens.tap;
import static com.prilanor.fancykey.themes.ThemeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.InputTestActivity;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.MoreThemesActivity;
import com.prilanor.fancykey.activity.ResultActivity;
import com.prilanor.fancykey.activity.customization.CustomThemeActivity;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.dialog.LocalThemeDialog;
import com.prilanor.fancykey.dialog.ThemeDownloadDialog;
import com.prilanor.fancykey.fragments.themestore.CategoryItem2;
import com.prilanor.fancykey.fragments.themestore.CategoryThemeFragment;
import com.prilanor.fancykey.fragments.themestore.HotThemeFragment;
import com.prilanor.fancykey.fragments.themestore.NewThemeFragment;
import com.prilanor.fancykey.fragments.themestore.ThemeItem;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import me.drakeet.multitype.MultiTypeAdapter;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The theme store of MainActivity: the New, Hot, Category and Mine tabs, MoreThemesActivity, the
 * download and local theme dialogs, and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class MainThemesTest {

    @Before
    public void setUp() {
        ThemeScreens.setUpDevice();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that call remoteConfig, so values such as
        // showInterstitialAdDirectly do not carry over into later tests.
        ThemeScreens.forgetConfig();
    }

    @Test
    public void storeThemeIsDownloadedAppliedListedInMineAndDeleted() throws Exception {
        // With this set, a finished download goes on to the result screen when no ad is loaded.
        ThemeScreens.remoteConfig("showInterstitialAdDirectly", true);
        // Robolectric's setup() takes the activity through create, start and resume, so its tab
        // fragments exist when list() searches for them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView store = list(main, NewThemeFragment.class);
        // The list fills after the activity is up, so the order is asserted only once names are
        // present; asserting at once would compare against an empty list.
        waitFor("the new themes", () -> !names(store).isEmpty());
        // Themes tagged new come first.
        assertEquals(Arrays.asList("neon", "ocean"), names(store));

        tap(store, "neon");
        final Dialog download = dialogWith(R.id.download_button);
        assertTrue(download instanceof ThemeDownloadDialog);
        // Called just before the click whose started activity is checked, so that nextStarted
        // below reads what the download leads to.
        ThemeScreens.drainStarted(main);
        click(download.findViewById(R.id.download_button));
        // The dialog closing marks the end of download and install, so the current theme and the
        // files are checked only after it.
        waitFor("neon to download", () -> !download.isShowing());
        assertEquals("neon", currentTheme());
        assertTrue(installed("neon"));
        assertEquals(ResultActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Tab titles are matched by their shown text through clickText, which searches the
        // indicator's view tree depth first.
        clickText(main.findViewById(R.id.magic_indicator), "Mine");
        RecyclerView mine = main.findViewById(R.id.local_theme_recycler);
        // The downloaded theme is listed ahead of the bundled default; after the trash click only
        // "default" is left.
        assertEquals(Arrays.asList("neon", "default"), names(mine));
        tap(mine, "neon");
        Dialog local = dialogWith(R.id.trash_tv);
        assertTrue(local instanceof LocalThemeDialog);
        // Deleting needs no wait: the list and the installed files are checked straight after the
        // click.
        click(local.findViewById(R.id.trash_tv));
        assertEquals(Arrays.asList("default"), names(mine));
        assertFalse(installed("neon"));
    }

    @Test
    public void hotCategoryAndMoreThemesListTheCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView store = list(main, NewThemeFragment.class);
        waitFor("the new themes", () -> !names(store).isEmpty());

        // The other tabs load when they are picked.
        View tabs = main.findViewById(R.id.magic_indicator);
        // The Hot fragment's list is looked up only after its tab is clicked; before that list()
        // would find no HotThemeFragment and throw.
        clickText(tabs, "Hot");
        final RecyclerView hot = list(main, HotThemeFragment.class);
        waitFor("the hot themes", () -> !names(hot).isEmpty());
        // Themes tagged hot come first.
        assertEquals(Arrays.asList("ocean", "neon"), names(hot));

        clickText(tabs, "Category");
        final RecyclerView category = list(main, CategoryThemeFragment.class);
        waitFor("the categories", () -> !names(category).isEmpty());
        // Each theme shows under the name of its category (the first category comes at once,
        // the next ones on scrolling or in place of an ad that fails).
        String section = null;
        for (Object item : ((MultiTypeAdapter) category.getAdapter()).getItems()) {
            if (item instanceof CategoryItem2) {
                section = ((CategoryItem2) item).name;
            } else if (item instanceof ThemeItem) {
                // The theme of a ThemeItem is read through ReflectionHelpers by the method name
                // getTheme.
                ThemeMeta theme = ReflectionHelpers.callInstanceMethod(item, "getTheme");
                assertEquals(theme.getCategory(), section);
            }
        }
        // The first row's label must match the category of the first listed theme, looked up by
        // name with ThemeScreens.stored.
        TextView label = category.getChildAt(0).findViewById(R.id.theme_category_label);
        assertEquals(ThemeScreens.stored(names(category).get(0)).getCategory(), label.getText().toString());

        // The category's "more" button opens MoreThemesActivity with its name.
        Intent more = new Intent(main, MoreThemesActivity.class).putExtra("category", "Nature");
        MoreThemesActivity moreThemes = Robolectric.buildActivity(MoreThemesActivity.class, more).setup().get();
        final RecyclerView nature = moreThemes.findViewById(R.id.theme_flow);
        waitFor("the Nature themes", () -> !names(nature).isEmpty());
        assertEquals(Arrays.asList("ocean"), names(nature));
        tap(nature, "ocean");
        Dialog download = dialogWith(R.id.download_button);
        assertTrue(download instanceof ThemeDownloadDialog);
        // The dialog shows the display name "Ocean", while the lists show the id "ocean".
        assertEquals("Ocean", ((TextView) download.findViewById(R.id.theme_name)).getText().toString());
    }

    @Test
    public void mineThemeIsSetSharedAndEdited() throws Exception {
        // The theme is installed before MainActivity is built, so the Mine list already holds it
        // at creation.
        ThemeScreens.installFromCatalogue("neon");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main.findViewById(R.id.magic_indicator), "Mine");
        RecyclerView mine = main.findViewById(R.id.local_theme_recycler);
        assertEquals(Arrays.asList("neon", "default"), names(mine));

        // The default theme can't be deleted.
        tap(mine, "default");
        Dialog local = dialogWith(R.id.trash_tv);
        // For "default" the trash view is disabled rather than hidden.
        assertFalse(local.findViewById(R.id.trash_tv).isEnabled());
        // Dismissed before the next tap, so the dialog found next belongs to neon.
        local.dismiss();

        tap(mine, "neon");
        TextView set = dialogWith(R.id.set_tv).findViewById(R.id.set_tv);
        // The label reads "Set" while neon is not the current theme; after the click the same view
        // reads "Share".
        assertEquals("Set", set.getText().toString());
        ThemeScreens.drainStarted(main);
        click(set);
        assertEquals("neon", currentTheme());
        // Setting a theme goes on to InputTestActivity.
        assertEquals(InputTestActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Once in use, the same button shares it.
        tap(mine, "neon");
        set = dialogWith(R.id.set_tv).findViewById(R.id.set_tv);
        assertEquals("Share", set.getText().toString());
        click(set);
        // Sharing is started through a chooser intent, not a direct target.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());

        tap(mine, "neon");
        click(dialogWith(R.id.edit_tv).findViewById(R.id.edit_tv));
        Intent edit = nextStarted(main);
        assertEquals(CustomThemeActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is told which installed theme to load through editThemeName, with themeType
        // 2.
        assertEquals(2, edit.getIntExtra("themeType", 0));
        assertEquals("neon", edit.getStringExtra("editThemeName"));
    }

    @Test
    public void aThemesOwnClickSoundIsKeptWhenItIsSet() throws Exception {
        ThemeScreens.installFromCatalogue("neon");
        // The theme brings its own click sound for its themeSound, dong_01, named as getSoundFiles
        // finds it but in another case.
        File sounds = new File(ThemeManager.getInstance().getThemesDirectory(), "neon/sound");
        // The folder is cleared so that the one file written below is the only sound the theme
        // holds.
        FileUtils.deleteDirectory(sounds);
        File sound = new File(sounds, "Dong_01_A.ogg");
        // The four bytes are the Ogg stream's capture pattern, enough for the file to start like
        // an Ogg file.
        FileUtils.writeByteArrayToFile(sound, new byte[] {'O', 'g', 'g', 'S'});
        // Made the default before getTheme, so getTheme loads neon and resolves its sound files.
        ThemeManager.getInstance().setDefaultTheme("neon");

        Theme theme = ThemeManager.getInstance().getTheme(RuntimeEnvironment.getApplication());
        assertEquals("neon", theme.getName());
        assertTrue(sound.exists());
        // Both sides are made canonical, so two different paths to the same file still compare
        // equal.
        assertEquals(sound.getCanonicalFile(), theme.getSoundFiles().get(Theme.SOUND_CHAR).getCanonicalFile());
    }

    @Test
    public void deepLinksAndTheRemoteConfigOpenTheirDialogs() throws Exception {
        // The values come as key and value pairs; the catalogue is synced before launch so the
        // deep link can find "ocean" at once.
        ThemeScreens.remoteConfig("newGIFVersionCode", 314, "newGIFVersionUpdateMessage", "Version 3.1.4 is out");
        ThemeScreens.syncCatalogue();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pinssiblefancykeyboard://openofficialtheme?name=ocean"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        // No wait is needed: the download dialog for the linked theme is already up when setup()
        // returns.
        Dialog download = dialogWith(R.id.download_button);
        assertTrue(download instanceof ThemeDownloadDialog);
        assertTrue(download.isShowing());
        assertEquals("Ocean", ((TextView) download.findViewById(R.id.theme_name)).getText().toString());

        // The config names a newer version than the app's 313.
        waitFor("the new version dialog", () -> ThemeScreens.showing(R.id.common_dialog_title));
        Dialog version = dialogWith(R.id.common_dialog_title);
        assertEquals("Version 3.1.4 is out", ((TextView) version.findViewById(R.id.common_dialog_content)).getText().toString());
        ThemeScreens.drainStarted(controller.get());
        // The first child of the button area is the update button; clicking it opens the store
        // page for the app's package.
        click(((ViewGroup) version.findViewById(R.id.common_dialog_button_area)).getChildAt(0));
        assertEquals("market://details?id=com.prilanor.fancykey", nextStarted(controller.get()).getDataString());

        // Only the sounds hold something new: "Create a theme" opens the customizer on them.
        new ButtonMeta("seen", 0).save();
        SoundMeta pop = new SoundMeta("pop", "Pop");
        pop.isClicked = false;
        pop.save();
        // newIntent hands a second deep link to the running activity instead of building a new
        // one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pinssiblefancykeyboard://customResource?type=background")));
        // Runs the main looper's tasks due within the next 500 ms, so the resources dialog has
        // time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog resources = dialogWith(R.id.common_dialog_content);
        assertTrue(resources.isShowing());
        assertEquals("New resources are available",
                ((TextView) resources.findViewById(R.id.common_dialog_content)).getText().toString());
        Button create = (Button) ((ViewGroup) resources.findViewById(R.id.common_dialog_button_area)).getChildAt(0);
        assertEquals("Create a theme", create.getText().toString());
        ThemeScreens.drainStarted(controller.get());
        click(create);
        Intent customize = nextStarted(controller.get());
        assertEquals(CustomThemeActivity.class.getName(), customize.getComponent().getClassName());
        assertEquals(5, customize.getIntExtra("tag", -1));
        // Clicking "Create a theme" also closes the dialog.
        assertFalse(resources.isShowing());
    }

    @Test
    public void failedDownloadLeavesTheThemesAsTheyWere() throws Exception {
        ThemeScreens.syncCatalogue();
        // neon's package now points at a path the host does not have, and ocean's at a sound zip
        // that is not a theme.
        ThemeScreens.movePackage("neon", "themes/package/missing.zip");
        ThemeScreens.movePackage("ocean", "sounds/pop.zip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView store = list(main, NewThemeFragment.class);
        waitFor("the new themes", () -> !names(store).isEmpty());

        // The host does not have the package: the dialog offers the download again.
        tap(store, "neon");
        final Dialog download = dialogWith(R.id.download_button);
        final View downloadButton = download.findViewById(R.id.download_button);
        downloadButton.performClick();
        // The button hides while the download runs and shows again when it fails, so its
        // visibility marks each state.
        assertEquals(View.GONE, downloadButton.getVisibility());
        waitFor("the download to fail", () -> downloadButton.getVisibility() == View.VISIBLE);
        assertTrue(download.isShowing());
        assertFalse(installed("neon"));

        // The package is not a theme: the dialog closes with a toast.
        tap(store, "ocean");
        click(download.findViewById(R.id.download_button));
        waitFor("the install to fail", () -> !download.isShowing());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(installed("ocean"));
        // Neither failure changes the current theme, which stays "default".
        assertEquals("default", currentTheme());
    }

    /**
     * Returns the theme_flow list of the first attached fragment of the given tab class. It throws
     * an AssertionError naming the class when none is attached, for example before the tab is
     * opened.
     */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.theme_flow);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Clicks the view under root that shows the text, as a tab title is tapped. */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        click(view);
    }

    /**
     * Searches depth first, children in index order, and returns the first TextView whose text
     * equals the string, or null if there is none. contentEquals compares the characters of any
     * CharSequence, so styled text matches too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent nextStarted(MainActivity main) {
        // Robolectric returns the oldest unread started intent and removes it, or null if there is
        // none, so each call reads the next one.
        return shadowOf(main).getNextStartedActivity();
    }
}
