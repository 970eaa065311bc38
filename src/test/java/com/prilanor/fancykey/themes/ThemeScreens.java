package com.prilanor.fancykey.themes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.parse.ParseConfig;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.drakeet.multitype.MultiTypeAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the theme screens (needs servers/start.sh: the catalogue comes from the local
 * Parse server, the packages from the file host).
 *
 * <pre>
 * ThemeScreens.setUpDevice();      // the keyboard enabled and picked, first-run guides done
 * ThemeScreens.remoteConfig("key", value);   // the remote config holds that value too
 * ThemeScreens.forgetConfig();      // ... until this (call it after such a test)
 * ThemeScreens.syncCatalogue();     // the theme catalogue stored as the theme lists store it
 * ThemeScreens.installFromCatalogue("neon");   // ... and that theme's package installed
 * ThemeScreens.stored("neon");      // the stored catalogue row
 * ThemeScreens.movePackage("neon", "sounds/pop.zip");   // the row names another file of the host
 * ThemeScreens.waitFor("what", () -> condition);   // looper and background threads, bounded
 * ThemeScreens.names(recycler);     // the theme names a list holds, in order
 * ThemeScreens.tap(recycler, "neon");   // taps that theme's cell
 * ThemeScreens.click(view);         // a click, then the looper runs what it posted
 * ThemeScreens.dialog();            // the dialog shown last
 * ThemeScreens.dialogWith(R.id.x);  // the dialog shown last that has that view
 * ThemeScreens.showing(R.id.x);     // ... and whether it is on screen
 * ThemeScreens.installed("neon");   // the theme's folder holds an unpacked theme
 * </pre>
 */
final class ThemeScreens {

    private ThemeScreens() {
    }

    /**
     * The JVM has no native image library, so Fresco keeps the encoded images it downloads (the
     * previews the download dialogs store) in Java buffers. The keyboard is enabled and selected,
     * and both first-run guides are done.
     */
    static void setUpDevice() {
        Context app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());

        String ime = app.getPackageName() + "/" + FancyKeyboardService.class.getName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabled = Collections.singletonList(new InputMethodInfo(
                app.getPackageName(), FancyKeyboardService.class.getName(), "Keyboard", null));
        shadowOf(imm).setEnabledInputMethodInfoList(enabled);

        UsageDataStore.getInstance().setKeyboardCreateSuccess();
        UsageDataStore.getInstance().setKeyboardActivationSuccess();
    }

    /**
     * The app's remote config (AppConfig) as if the Parse config held these values, the others
     * keeping their defaults. It takes the place of the config the app fetches when it starts, so
     * that fetch can't overwrite it; forgetConfig drops it after the test.
     */
    static void remoteConfig(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AppConfig config = ReflectionHelpers.callConstructor(AppConfig.class);
        ReflectionHelpers.setField(config, "config", ReflectionHelpers.callConstructor(ParseConfig.class,
                ReflectionHelpers.ClassParameter.from(Map.class, params)));
        ReflectionHelpers.setField(config, "lastRefreshTime", System.currentTimeMillis());
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", config);
    }

    static void forgetConfig() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
    }

    /** Stores the catalogue from the Parse server, as the theme lists do on their first load. */
    static void syncCatalogue() throws Exception {
        final boolean[] done = new boolean[1];
        ThemeManager.getInstance().syncThemeMetas(new DataCallback<ThemeMeta>() {
            @Override
            public void onLoaded(List<ThemeMeta> themes) {
            }

            @Override
            public void onUpdated(List<ThemeMeta> themes, List<ThemeMeta> updated) {
                done[0] = true;
            }

            @Override
            public void onCleared() {
                fail("the catalogue did not load (are servers/start.sh's servers up?)");
            }
        }, true);
        waitFor("the catalogue", () -> done[0]);
    }

    /** Stores the catalogue and installs the named themes' packages, without making one current. */
    static void installFromCatalogue(String... names) throws Exception {
        syncCatalogue();
        for (String name : names) {
            File zip = File.createTempFile(name, ".zip");
            try (InputStream in = new URL(stored(name).getPackageURL()).openStream()) {
                Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (!ThemeManager.getInstance().installTheme(name, zip.getPath())) {
                fail("could not install " + name);
            }
        }
    }

    /** Points a stored theme at another file of the host that serves the catalogue's packages. */
    static void movePackage(String name, String path) {
        ThemeMeta meta = stored(name);
        String url = meta.getPackageURL();
        meta.setPackageURL(url.substring(0, url.indexOf("/themes/package/") + 1) + path);
        meta.update();
    }

    static ThemeMeta stored(String name) {
        for (ThemeMeta meta : SQLite.select().from(ThemeMeta.class).queryList()) {
            if (name.equals(meta.getName())) {
                return meta;
            }
        }
        throw new AssertionError("no stored theme " + name);
    }

    /** Runs the main looper until the condition holds, while downloads run on their threads. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The names of the themes a theme list holds, in list order. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            ThemeMeta meta = meta(item);
            if (meta != null) {
                names.add(meta.getName());
            }
        }
        return names;
    }

    /** Taps a theme's picture in a list, scrolling it into view first. */
    static void tap(RecyclerView list, String name) throws Exception {
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            ThemeMeta meta = meta(items.get(i));
            if (meta != null && name.equals(meta.getName())) {
                position = i;
            }
        }
        if (position < 0) {
            fail(name + " is not listed");
        }
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        View picture = cell.findViewById(R.id.theme_exhibition_iv);
        click(picture != null ? picture : cell);
    }

    private static ThemeMeta meta(Object item) {
        if (item instanceof ThemeMeta) {
            return (ThemeMeta) item;
        }
        if (item != null && item.getClass().getSimpleName().equals("ThemeItem")) {
            return ReflectionHelpers.callInstanceMethod(item, "getTheme");
        }
        return null;
    }

    /** Clicks a view and lets the main looper run what the click posted. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the activities an activity has started so far. */
    static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last that holds a view with the id (other dialogs may come later). */
    static Dialog dialogWith(int viewId) {
        Dialog dialog = shownWith(viewId);
        if (dialog == null) {
            fail("no dialog has " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(viewId));
        }
        return dialog;
    }

    /** Whether a dialog with a view of that id is on screen. */
    static boolean showing(int viewId) {
        Dialog dialog = shownWith(viewId);
        return dialog != null && dialog.isShowing();
    }

    private static Dialog shownWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The theme is unpacked in the themes folder and listed by the theme manager. */
    static boolean installed(String name) {
        File folder = new File(ThemeManager.getInstance().getThemesDirectory(), name);
        return folder.isDirectory() && ThemeManager.getInstance().getThemeNames().contains(name);
    }

    static String currentTheme() {
        return UserSettings.getInstance().getCurrentTheme();
    }
}
