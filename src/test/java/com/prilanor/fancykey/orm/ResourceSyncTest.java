/*
 * Builds theme metas from catalogue rows made in memory, pushes them through
 * ResourceSync.syncWithDatabase, and reads the table back with DBFlow's SQLite query. It checks
 * each field, the createdAt kept across a re-sync, and the new flag. sync blocks on the main
 * looper until the sync reports; row makes the input and find picks a stored meta out of a query
 * result. The two sync calls run in order, so the second one meets the table the first one filled.
 */
package com.prilanor.fancykey.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseObject;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Theme metas made from catalogue rows by ThemeMeta.fromParseObject are stored the way
 * ThemeManager.syncThemeMetas stores them (ResourceSync.syncWithDatabase into the ThemeSchema
 * database) and come back from SQLite through the query ThemeManager and MainActivity use.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncTest {

    @Test
    public void syncedThemeMetasComeBackFromTheDatabase() throws Exception {
        // First sync into an empty table: stored, reported as new, but nothing shows as new yet.
        List<ThemeMeta> newOnFirst = sync(Arrays.asList(row("neon", "Neon", "Popular")));
        // The returned list holds what the sync reported as new, which on an empty table is every
        // meta passed in.
        assertEquals(1, newOnFirst.size());

        List<ThemeMeta> stored = SQLite.select().from(ThemeMeta.class).queryList();
        assertEquals(1, stored.size());
        ThemeMeta neon = stored.get(0);
        assertEquals("neon", neon.getName());
        assertEquals("Neon", neon.getThemeTitle());
        assertEquals("http://127.0.0.1:8000/themes/package/neon.zip", neon.getPackageURL());
        assertEquals("http://127.0.0.1:8000/themes/preview/theme_preview_neon.jpg", neon.getPreviewURL());
        // Each getter mirrors one row field: the package size as given, availableVersion as the
        // minimum version, and the sound, tap and swipe names taken out of the extraInfo JSON.
        assertEquals("24 KB", neon.getPackageSize());
        assertEquals(3, neon.getMinVersionRequired());
        assertTrue(neon.isThemeInCarousel());
        assertEquals("pop", neon.getSoundName());
        assertEquals("spark", neon.getTapEffect());
        assertEquals("comet", neon.getSwipeEffect());
        assertEquals("", neon.getFontName());
        assertEquals("com.example.neon", neon.getThemePackageName());
        // The tags arrive as the strings "true" and "false" inside categoryInfo and come back as
        // booleans.
        assertTrue(neon.hasNewTag());
        assertFalse(neon.hasHotTag());
        assertEquals("Popular", neon.getCategory());
        assertNotNull(neon.getCreatedAt());
        assertFalse(neon.isNew());
        Date neonCreated = neon.getCreatedAt();

        // Second sync: neon's row is replaced (new title, same createdAt), ocean is new and unclicked.
        Thread.sleep(5);
        List<ThemeMeta> newOnSecond = sync(Arrays.asList(row("neon", "Neon 2", "Popular"), row("ocean", "Ocean", "Nature")));
        // Neon already has a row, so only ocean counts as new, even though neon's title changed.
        assertEquals(1, newOnSecond.size());
        assertEquals("ocean", newOnSecond.get(0).getName());

        stored = SQLite.select().from(ThemeMeta.class).queryList();
        assertEquals(2, stored.size());
        ThemeMeta storedNeon = find(stored, "neon");
        ThemeMeta ocean = find(stored, "ocean");
        assertEquals("Neon 2", storedNeon.getThemeTitle());
        assertEquals(neonCreated, storedNeon.getCreatedAt());
        assertFalse(storedNeon.isNew());
        assertEquals("Nature", ocean.getCategory());
        assertTrue(ocean.isNew());

        // A click is written straight back to the row.
        ocean.setClicked(true);
        // Re-querying shows the click reached the stored row, not just the object in memory.
        assertFalse(find(SQLite.select().from(ThemeMeta.class).queryList(), "ocean").isNew());
    }

    /** a catalogue row as android_theme_313 holds it */
    private static ThemeMeta row(String name, String title, String category) {
        // Fills each column that fromParseObject reads. The addresses, package name and category
        // vary with the arguments, so each theme's fields can be told apart; extraInfo and
        // categoryInfo are JSON strings nested inside the row.
        ParseObject obj = ParseObject.create("android_theme_313");
        obj.put("themeName", name);
        obj.put("displayName", title);
        obj.put("previewUrl", "http://127.0.0.1:8000/themes/preview/theme_preview_" + name + ".jpg");
        obj.put("packageUrl", "http://127.0.0.1:8000/themes/package/" + name + ".zip");
        obj.put("packageSize", "24 KB");
        obj.put("themeApp", "com.example." + name);
        obj.put("availableVersion", 3);
        obj.put("themeInCarousel", true);
        obj.put("extraInfo", "{\"fontName\":\"\",\"soundName\":\"pop\",\"tapFxName\":\"spark\",\"swipeName\":\"comet\",\"bgFxName\":\"\"}");
        obj.put("categoryInfo", "{\"newTag\":\"true\",\"hotTag\":\"false\",\"category\":\"" + category + "\"}");
        ThemeMeta meta = ThemeMeta.fromParseObject(obj);
        assertNotNull(meta);
        return meta;
    }

    /** runs the sync and waits (at most 20 s) for its callback on the main looper; gives the new metas */
    private static List<ThemeMeta> sync(List<ThemeMeta> metas) throws InterruptedException {
        // The atomics are holders that the anonymous callback can write and the waiting loop can
        // read.
        final AtomicReference<List<ThemeMeta>> updated = new AtomicReference<>();
        final AtomicBoolean cleared = new AtomicBoolean();
        // The list is copied into an ArrayList, so the sync receives a resizable list rather than
        // the fixed-size one Arrays.asList returns.
        ResourceSync.syncWithDatabase(new ArrayList<>(metas), new DataCallback<ThemeMeta>() {
            @Override
            public void onLoaded(List<ThemeMeta> items) {
            }

            @Override
            public void onUpdated(List<ThemeMeta> oldItems, List<ThemeMeta> newItems) {
                // Only newItems is kept as the result; oldItems is ignored.
                updated.set(newItems);
            }

            @Override
            public void onCleared() {
                // onCleared ends the wait early and is treated below as a failed sync.
                cleared.set(true);
            }
        }, ThemeMeta.class);
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs what is queued on the main looper, where the callback arrives, then
        // sleeps 10 ms. The loop stops at the first callback or after 20 s.
        while (updated.get() == null && !cleared.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("the sync reported an error", cleared.get());
        assertNotNull("no sync callback within 20 s", updated.get());
        return updated.get();
    }

    /**
     * Returns the first meta with this name and fails the test with an AssertionError when none is
     * stored.
     */
    private static ThemeMeta find(List<ThemeMeta> metas, String name) {
        for (ThemeMeta meta : metas) {
            if (name.equals(meta.getName())) {
                return meta;
            }
        }
        throw new AssertionError(name + " not stored");
    }
}
