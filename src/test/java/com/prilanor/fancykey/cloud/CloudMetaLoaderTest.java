/*
 * Runs against the local content servers: the theme catalogue query goes through CloudMetaLoader
 * and a theme package is fetched with HttpTaskManager. The callbacks store their result or an
 * error message in AtomicReferences. waitFor pumps the main looper until one of them is set, so
 * the query must finish before the download starts. Each downloaded file gets a fresh,
 * time-stamped path. It is then compared byte for byte with the file the server serves.
 */
package com.prilanor.fancykey.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.CacheUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs the content servers (servers/start.sh): the theme catalogue query returns the seeded
 * themes, and the package a row names downloads the way ThemeDownloadDialog fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMetaLoaderTest {

    @Test
    public void loadsTheSeededThemesAndDownloadsAPackage() throws Exception {
        // The callbacks run later and possibly on other threads, so results go into atomic holders
        // the test can poll.
        final AtomicReference<List<ThemeMeta>> themes = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        CloudMetaLoader.getInstance().loadThemes(new CloudMetaLoader.LoadCallback<ThemeMeta>() {
            @Override
            public void onSuccess(List<ThemeMeta> list) {
                themes.set(list);
            }

            @Override
            public void onError(ParseException e) {
                // A query failure ends the wait at once with this message, instead of waiting out
                // the timeout.
                error.set("query failed (are servers/start.sh's servers up?): " + e);
            }
        });
        waitFor(themes, error);

        // Sorted by sortCode, descending; the unavailable and too-new rows are left out.
        List<String> names = new ArrayList<>();
        for (ThemeMeta meta : themes.get()) {
            names.add(meta.getName());
        }
        // neon comes first, so the expected order puts it at index 0 and ocean at 1.
        assertEquals("[neon, ocean]", names.toString());
        ThemeMeta ocean = themes.get().get(1);
        assertEquals("Ocean", ocean.getThemeTitle());
        assertEquals("SampleSans.ttf", ocean.getFontName());
        assertEquals("Nature", ocean.getCategory());
        assertTrue(ocean.hasHotTag());

        // The package download, as ThemeDownloadDialog starts it.
        ThemeMeta neon = themes.get().get(0);
        assertEquals("http://127.0.0.1:8000/themes/package/neon.zip", neon.getPackageURL());
        // The timestamp keeps each run's file apart from any left by an earlier run.
        String savePath = CacheUtils.cacheDir() + File.separator + neon.getName() + System.currentTimeMillis();
        final AtomicReference<File> downloaded = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        new HttpTaskManager(2).submit(new FileDownloadTask("DownloadTask:" + neon.getName(), neon.getPackageURL(), savePath, new HttpCallback<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errCode, String text, Throwable throwable) {
                failure.set("download failed: " + errCode + " " + text);
            }

            @Override
            public void onProgress(long count, long total) {
            }

            @Override
            public void onSuccess(File result) {
                downloaded.set(result);
            }

            @Override
            public void onCancel() {
                // A cancel counts as a failure, so waitFor stops instead of waiting out its limit.
                failure.set("download cancelled");
            }
        }));
        waitFor(downloaded, failure);

        // The task delivers the file at exactly the path it was given.
        assertEquals(savePath, downloaded.get().getPath());
        assertTrue(downloaded.get().isFile());
        // The served file is read through a path relative to the working directory, so the test
        // expects to run from the project root.
        assertArrayEquals(Files.readAllBytes(new File("servers/data/files/themes/package/neon.zip").toPath()),
                Files.readAllBytes(downloaded.get().toPath()));
    }

    /** runs the main looper until a result or an error arrives, at most 20 s */
    private static void waitFor(AtomicReference<?> result, AtomicReference<String> error) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Stops at whichever comes first: a result, an error or 20 s of wall-clock time.
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the network threads time between looper passes.
            Thread.sleep(10);
        }
        // The error text is also the assertion message, and it is checked before the result, so a
        // reported error wins over the timeout message.
        assertNull(error.get(), error.get());
        assertNotNull("no callback within 20 s", result.get());
    }
}
