package com.prilanor.fancykey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.util.SocialLinker;
import com.prilanor.fancykey.view.drawermenu.DrawerMenu;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rate, feedback, follow and share as a set-up user reaches them: the photo home's drawer rows,
 * the rate prompt and the follow row of the classic home, and the keyboard's share button. Each
 * sends its intent: the store page, a support mail through a chooser, the social page, a text
 * share through a chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class RateShareTest {

    private static final String MARKET = "market://details?id=com.prilanor.fancykey";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateFeedbackFollowAndShareSendTheirIntents() {
        setUpKeyboard();
        // The follow-us linker keeps the first activity it is given: a fresh process has none.
        ReflectionHelpers.setStaticField(SocialLinker.class, "instance", null);

        // The photo home's drawer: "rate us" opens the store page, "contact us" a support mail.
        PhotoMainActivity home = Robolectric.buildActivity(PhotoMainActivity.class,
                new Intent(app, PhotoMainActivity.class).putExtra("showStartAd", false)).setup().get();
        idle(1000);
        RecyclerView rows = ((DrawerMenu) home.findViewById(R.id.drawer_menu)).getDrawerRecycler();
        drainStarted();
        clickRow(rows, 4);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());
        clickRow(rows, 5);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS Name: Android OS"));

        // The classic home prompts for a rating on an open long after install; five stars open
        // the store page and the rating is remembered, so it is not asked again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = waitForRatePrompt();
        drainStarted();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(MARKET, nextStarted().getDataString());
        assertTrue(UsageDataStore.getInstance().isRatedApp());

        // Follow us, in the settings: without the social app installed, its web page.
        main.findViewById(R.id.setting_tv).performClick();
        idle(0);
        main.findViewById(R.id.follow_us).performClick();
        idle(0);
        Intent follow = nextStarted();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://facebook.example/examplepage", follow.getDataString());

        // The keyboard's own panel shares the app as text through a chooser.
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(0);
        drainStarted();
        kb.click(kb.inputView.findViewById(R.id.btn_share));
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Get it now!"));
        kb.destroy();
    }

    /** Enabled, default, and past the first-run guide and editor. */
    private void setUpKeyboard() {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                FancyKeyboardService.class.getName(), "keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.prilanor.fancykey/.keyboard.FancyKeyboardService");
        UsageDataStore.getInstance().setKeyboardActivationSuccess();
        UsageDataStore.getInstance().setKeyboardCreateSuccess();
    }

    private static void clickRow(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.drawer_menu_linear).performClick();
        idle(200);
    }

    /** The prompt is shown half a second after the screen opens, from a timer thread. */
    private static AlertDialog waitForRatePrompt() {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            idle(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no rate prompt");
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped: screens opened on the way (start ads)
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return intent;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
