/*
 * Robolectric tests that drive the launcher's theme screens through ThemeScreens: each test builds
 * PhotoMainActivity, opens a theme list, taps cells and dialog buttons, and then checks the
 * current theme, the unpacked theme folders and the activities the screen started. Before each
 * test, setUp prepares the keyboard and the image pipeline. After each test, tearDown drops any
 * remote config a test injected. Loading the catalogue and downloading run off the main thread, so
 * every such step goes through waitFor, which idles the main looper and sleeps until its condition
 * holds or about 15 s have passed.
 */
package com.prilanor.fancykey.themes;

import static com.prilanor.fancykey.themes.ThemeScreens.click;
import static com.prilanor.fancykey.themes.ThemeScreens.currentTheme;
import static com.prilanor.fancykey.themes.ThemeScreens.dialog;
import static com.prilanor.fancykey.themes.ThemeScreens.installed;
import static com.prilanor.fancykey.themes.ThemeScreens.names;
import static com.prilanor.fancykey.themes.ThemeScreens.tap;
import static com.prilanor.fancykey.themes.ThemeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.PhotoInputTestActivity;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.activity.PhotoResultActivity;
import com.prilanor.fancykey.dialog.ThemeShareDialog;
import com.prilanor.fancykey.view.DownloadOfficialThemeDialog;
import com.prilanor.fancykey.view.EditMyThemeDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The theme screens of the launcher (PhotoMainActivity): the official themes from the catalogue,
 * their download dialog, and my themes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoThemesTest {

    @Before
    public void setUp() {
        // Marks the keyboard as enabled and picked and both first-run guides as done, and
        // reinitialises Fresco so downloaded previews are kept in Java buffers.
        ThemeScreens.setUpDevice();
    }

    @After
    public void tearDown() {
        // remoteConfig replaces AppConfig's static instance, so clearing it after every test keeps
        // one test's values out of the next.
        ThemeScreens.forgetConfig();
    }

    @Test
    public void officialThemeIsDownloadedAppliedListedAndDeleted() throws Exception {
        // With this set, a finished download goes on to the result screen when no ad is loaded.
        ThemeScreens.remoteConfig("showInterstitialAdDirectly", true);
        PhotoMainActivity home = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
        click(home.findViewById(R.id.official_theme_iv));
        final RecyclerView official = home.findViewById(R.id.theme_flow);
        // The list fills only after the catalogue query answers, so names() is polled instead of
        // read once.
        waitFor("the official themes", () -> !names(official).isEmpty());
        // The retired row and the one for a newer app version are left out.
        assertEquals(Arrays.asList("neon", "ocean"), names(official));

        // Clears the activities started while the home screen was launching, so the check below
        // sees only the one the download started.
        ThemeScreens.drainStarted(home);
        download(official, "neon");
        assertEquals("neon", currentTheme());
        assertTrue(installed("neon"));
        assertEquals(PhotoResultActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        download(official, "ocean");
        assertEquals("ocean", currentTheme());

        home.onBackPressed();
        // Runs what the back press posted before the my-themes list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mine = home.findViewById(R.id.recently_used_recycler);
        // The theme in use comes first.
        assertEquals(Arrays.asList("ocean", "neon"), names(mine));

        tap(mine, "neon");
        Dialog edit = dialog();
        assertTrue(edit instanceof EditMyThemeDialog);
        click(edit.findViewById(R.id.delete_icon));
        // The confirmation is a separate AlertDialog, so dialog() now returns it rather than the
        // edit dialog.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("ocean"), names(mine));
        assertFalse(installed("neon"));
        // Deleting a theme that is not in use leaves the current theme as it was.
        assertEquals("ocean", currentTheme());
    }

    @Test
    public void myThemeIsSetAndShared() throws Exception {
        // Installs both packages without making either one current; the list shows them as neon
        // then ocean until a theme is set.
        ThemeScreens.installFromCatalogue("neon", "ocean");
        PhotoMainActivity home = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
        RecyclerView mine = home.findViewById(R.id.recently_used_recycler);
        assertEquals(Arrays.asList("neon", "ocean"), names(mine));

        tap(mine, "ocean");
        // Drained here so the check after "set" finds the input test screen and not an earlier
        // start.
        ThemeScreens.drainStarted(home);
        click(dialog().findViewById(R.id.set_icon));
        assertEquals("ocean", currentTheme());
        assertEquals(PhotoInputTestActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("ocean", "neon"), names(mine));

        tap(mine, "neon");
        click(dialog().findViewById(R.id.share_icon));
        Dialog share = dialog();
        assertTrue(share instanceof ThemeShareDialog);
        click(share.findViewById(R.id.share_to_google_invite));
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE",
                shadowOf(home).getNextStartedActivity().getAction());

        // Without the Facebook app, "Share on Facebook" opens the SDK's own web dialog. INTERNET is
        // granted at install on a device, not by the host.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Each tap opens a new edit dialog, and the share dialog is reached through it again.
        tap(mine, "neon");
        click(dialog().findViewById(R.id.share_icon));
        click(dialog().findViewById(R.id.share_to_all_friends));
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadLeavesTheThemesAsTheyWere() throws Exception {
        ThemeScreens.syncCatalogue();
        // movePackage keeps the host part of the URL up to "/themes/package/" and appends the new
        // path: neon now points to a file the host lacks, and ocean to a file that is not a theme.
        ThemeScreens.movePackage("neon", "themes/package/missing.zip");
        ThemeScreens.movePackage("ocean", "sounds/pop.zip");
        PhotoMainActivity home = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
        click(home.findViewById(R.id.official_theme_iv));
        final RecyclerView official = home.findViewById(R.id.theme_flow);
        waitFor("the official themes", () -> !names(official).isEmpty());

        // The host does not have the package: the dialog offers the download again.
        tap(official, "neon");
        final Dialog download = dialog();
        final View downloadButton = download.findViewById(R.id.download_button);
        downloadButton.performClick();
        // The button is hidden while the download runs and shows again when it fails, which is the
        // signal waited for below.
        assertEquals(View.GONE, downloadButton.getVisibility());
        waitFor("the download to fail", () -> downloadButton.getVisibility() == View.VISIBLE);
        assertTrue(download.isShowing());
        assertFalse(installed("neon"));

        // The package is not a theme: the dialog closes with a toast.
        tap(official, "ocean");
        final Dialog second = dialog();
        click(second.findViewById(R.id.download_button));
        waitFor("the install to fail", () -> !second.isShowing());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(installed("ocean"));
        // Neither failure made a theme current, so the setting still reads "default".
        assertEquals("default", currentTheme());
    }

    /**
     * Taps the theme, checks that the download dialog opened, starts the download and waits until
     * the dialog closes. A failed install also closes the dialog, so callers check installed() or
     * currentTheme() afterwards.
     */
    private static void download(RecyclerView list, String name) throws Exception {
        tap(list, name);
        final Dialog download = dialog();
        assertTrue(download instanceof DownloadOfficialThemeDialog);
        click(download.findViewById(R.id.download_button));
        waitFor(name + " to download", () -> !download.isShowing());
    }
}
