package com.prilanor.fancykey.fragments.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.InputTestActivity;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The language screens list the installed and the available languages; a language pack is
 * downloaded from the URL in languages.json (the local file host, reached through the JVM's HTTP
 * proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8000), unpacked, and becomes the language and
 * layout of the running keyboard. The catalogue's one language, English (US), is installed from
 * the app's assets on the first run, so its unpacked pack is taken off the device first. Needs
 * servers/start.sh's file host.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    @Test
    public void aDownloadedLanguageBecomesTheKeyboardsLanguage() throws Exception {
        KeyboardHarness kb = KeyboardHarness.start();
        LanguageMeta english = packNotOnTheDevice();

        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.language_recycle);
        assertEquals("[Added languages, Available languages, English (US)]", rows(list).toString());
        download(screen, list.getChildAt(2));

        assertEquals("[Added languages, English (US), Available languages]", rows(list).toString());
        assertTrue(new File(LanguageManager.getInstance().getLanguageDirectory(english), "en_US.dat").exists());
        assertEquals("English(US)", UserSettings.getInstance().getCurrentLanguageName());
        assertEquals("QWERTY", UserSettings.getInstance().getKeyboardLayout());
        assertTrue(LanguageManager.getInstance().isEnabled(english));
        // The running keyboard was switched to it: its engine predicts from the downloaded pack.
        kb.idle();
        kb.type("hel");
        long end = System.currentTimeMillis() + 1000;
        while (kb.inputView.getFoldRecyclerViewAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            kb.idle();
        }
        assertTrue(kb.inputView.getFoldRecyclerViewAdapter().getItemCount() > 0);
    }

    @Test
    public void photoDrawerLanguagesDownloadAPack() throws Exception {
        UsageDataStore.getInstance().setKeyboardCreateSuccess();
        LanguageMeta english = packNotOnTheDevice();
        // As the keyboard's language menu opens it.
        Intent intent = new Intent().putExtra("showStartAd", false).putExtra("to_fragment", "LanguageFragment");
        PhotoMainActivity main = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup().get();
        RecyclerView list = main.findViewById(R.id.language_recycle);
        assertEquals("[Added languages, Available languages, English (US)]", rows(list).toString());
        download(main, list.getChildAt(2));

        assertEquals("[Added languages, English (US), Available languages]", rows(list).toString());
        assertTrue(new File(LanguageManager.getInstance().getLanguageDirectory(english), "en_US.dat").exists());
        assertEquals("English(US)", UserSettings.getInstance().getCurrentLanguageName());
        assertEquals("QWERTY", UserSettings.getInstance().getKeyboardLayout());
    }

    @Test
    public void anEnabledLanguageNoLongerInTheCatalogueIsLeftOut() {
        KeyboardHarness.start();
        LanguageMeta english = LanguageManager.getInstance().getCurrentLanguage();
        // An update dropped a language that the settings still list as enabled.
        UserSettings.getInstance().setEnabledLanguages(new ArrayList<>(Arrays.asList("Gone", "English(US)")));
        ReflectionHelpers.setStaticField(LanguageManager.class, "instance", null);

        assertTrue(LanguageManager.getInstance().isEnabled(english));
    }

    @Test
    public void aFailedDownloadLeavesARowRecycledForAnotherLanguageAndNoOpenFile() throws Exception {
        LanguageMeta english = packNotOnTheDevice();
        String uri = english.getDownloadURI();
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.language_recycle);
        View row = list.getChildAt(2);
        english.setDownloadURI("http://127.0.0.1:8000/languages/missing.zip");
        try {
            row.findViewById(R.id.download_button).performClick();
            // Scrolled away before the host answers: the row now shows another language, which is
            // downloading too.
            LanguageMeta other = new LanguageMeta();
            other.setLabel("Other");
            other.setDirName("Other");
            screen.setDownloadProgress(other, 40);
            new AvailableLanguageAdapter(screen).bindAvailableLanguage(
                    (SparseViewHolder) list.getChildViewHolder(row), new AvailableLanguageItem(other));

            File zip = new File(FancyKeyApplication.getAppContext().getCacheDir(), english.getZIPName());
            long end = System.currentTimeMillis() + 10000;
            while ((ShadowToast.getLatestToast() == null || isOpen(zip)) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(screen.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.download_button).getVisibility());
            assertTrue("the download's file is still open", !isOpen(zip));
        } finally {
            english.setDownloadURI(uri);
        }
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws IOException {
        String path = file.getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(path)) {
                    return true;
                }
            } catch (IOException gone) {
                // closed while listed
            }
        }
        return false;
    }

    /** The current language, whose unpacked pack is taken off the device. */
    private static LanguageMeta packNotOnTheDevice() throws Exception {
        LanguageManager languages = LanguageManager.getInstance();
        LanguageMeta language = languages.getCurrentLanguage();
        FileUtils.deleteDirectory(new File(languages.getLanguageDirectory(language)));
        return language;
    }

    /** Taps the row's download button and waits until the screen opens the input test screen. */
    private static void download(Activity screen, View row) throws InterruptedException {
        View button = row.findViewById(R.id.download_button);
        assertTrue(button.isShown());
        button.performClick();
        // Other screens the main screen may have opened on its start (offers) are passed over.
        String testScreen = InputTestActivity.class.getName();
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while ((next == null || !testScreen.equals(next.getComponent().getClassName()))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertTrue("the download did not finish",
                next != null && testScreen.equals(next.getComponent().getClassName()));
    }

    /** The first text of each row shown. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(firstText(list.getChildAt(i)));
        }
        return rows;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
