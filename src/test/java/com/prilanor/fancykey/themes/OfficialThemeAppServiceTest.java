package com.prilanor.fancykey.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.ResultActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * A theme APK binds OfficialThemeAppService and speaks IInstallOfficialThemeApkService to it by
 * transaction codes: it opens a pipe for its theme, streams the theme package into it, then asks
 * whether the theme is installed, which makes it the keyboard's theme and opens the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfficialThemeAppServiceTest.ShadowFifoPipe.class)
public class OfficialThemeAppServiceTest {

    private static final String DESCRIPTOR = "com.prilanor.fancykey.IInstallOfficialThemeApkService";
    private static final String THEME = "sunrise";

    /** ThemeManager keeps the theme list of the files folder it first saw; each test's app has its own. */
    @Before
    public void freshThemeManager() {
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
    }

    @Test
    public void themeSentThroughThePipeIsInstalledAndActivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(OfficialThemeAppService.class)
                .onBind(new Intent().setClassName(app, OfficialThemeAppService.class.getName()));

        // 3 installThemeApk: not there yet.
        assertEquals(0, transactForInt(binder, 3, THEME));

        // 1 openThemeApk: a pipe; the theme package is written into it and closed.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(THEME);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt());
        ParcelFileDescriptor pipe = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
        data.recycle();
        reply.recycle();
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe)) {
            out.write(themePackage(THEME));
        }

        // The service saves and unpacks it on the pipe's thread.
        long end = System.currentTimeMillis() + 10000;
        while (!ThemeManager.getInstance().getThemeNames().contains(THEME) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, transactForInt(binder, 3, THEME));

        // 2 isThemeInstalled: yes, and it becomes the current theme, announced by broadcast.
        assertEquals(1, transactForInt(binder, 2, THEME));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(THEME, UserSettings.getInstance().getCurrentTheme());
        assertEquals(THEME, ThemeManager.getInstance().getTheme(app).getName());

        // ActivateThemeReceiver: offline the interstitial placement has no ad, so the result screen opens.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        assertFalse(result.isFinishing());
    }

    @Test
    public void opensNoPipeForAnInstalledThemeOrANameOutsideTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(OfficialThemeAppService.class)
                .onBind(new Intent().setClassName(app, OfficialThemeAppService.class.getName()));

        // The bundled theme is already there; a name that climbs out of the cache gets no file.
        assertEquals(0, transactForInt(binder, 1, app.getString(R.string.default_theme)));
        assertEquals(0, transactForInt(binder, 1, "../../shared_prefs/x"));
        // A theme that is not installed is not made current and opens nothing. (Read the current
        // theme only now: the first theme lookup gives a fresh install the default one.)
        String current = UserSettings.getInstance().getCurrentTheme();
        assertEquals(0, transactForInt(binder, 2, THEME));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current, UserSettings.getInstance().getCurrentTheme());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadThatIsNoZipIsNotReportedInstalled() throws Exception {
        File download = new File(RuntimeEnvironment.getApplication().getCacheDir(), THEME + ".zip");
        Files.write(download.toPath(), "not a zip".getBytes());
        assertFalse(ThemeManager.getInstance().installTheme(THEME, download.getPath()));
        assertFalse(ThemeManager.getInstance().getThemeNames().contains(THEME));
    }

    private static int transactForInt(IBinder binder, int code, String name) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            assertTrue(binder.transact(code, data, reply, 0));
            reply.setDataPosition(0);
            reply.readException();
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** the bundled mdpi default theme, its folders and plists renamed for name */
    private static byte[] themePackage(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("src/main/assets/default_mdpi.zip"));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName().replace("_default", "_" + name)));
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Robolectric's createPipe hands out both ends of an ordinary temp file, so a reader sees the
     * end of the data before the writer has written any. Here the two ends are those of a named
     * pipe (Linux FIFO): the reader blocks until data comes, and ends when the writer closes.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowFifoPipe extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws IOException {
            File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("fifo").toFile(),
                    "pipe-" + System.nanoTime());
            try {
                if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
                    throw new IOException("mkfifo failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The write end is opened read-write, which does not wait for a reader; the read end
            // then finds a writer and does not wait either.
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
            fifo.delete();
            return new ParcelFileDescriptor[]{read, write};
        }
    }
}
