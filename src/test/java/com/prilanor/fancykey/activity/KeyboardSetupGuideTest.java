package com.prilanor.fancykey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The two setup guides (PhotoUserGuideActivity, UserGuideActivity) as a user walks them: step one
 * opens the system's input-method settings, the guide turns to step two once the keyboard is
 * enabled (the keyboard's activation broadcast), and hands over to the home screen once it is
 * also the default input method.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSetupGuideTest {

    private static final String KEYBOARD = "com.prilanor.fancykey/.keyboard.FancyKeyboardService";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guidesOpenInputMethodSettingsAndHandOverOnceTheKeyboardIsEnabledAndDefault() {
        Intent home = walkGuide(PhotoUserGuideActivity.class, true, PhotoMainActivity.class);
        assertTrue(home.getBooleanExtra("theme_editor", false));

        walkGuide(UserGuideActivity.class, false, MainActivity.class);
        assertFalse(UsageDataStore.getInstance().isFirstLaunch());
    }

    @Test
    public void leavingTheGuideWhileThePrivacyNoticeShowsDoesNotAcceptIt() {
        setKeyboard(false, false);
        ActivityController<UserGuideActivity> controller = Robolectric.buildActivity(UserGuideActivity.class).setup();
        UserGuideActivity guide = controller.get();
        ShadowDialog.reset();
        guide.findViewById(R.id.guide_first_btn).performClick();
        idleFor(600);
        assertNotNull(ShadowDialog.getLatestDialog());

        // A call comes in: the guide pauses and the notice closes unconfirmed.
        controller.pause();
        idleFor(0);
        assertFalse(UsageDataStore.getInstance().isPrivacyKnown());
        assertNull(shadowOf(guide).getNextStartedActivity());
        controller.stop().destroy();
    }

    @Test
    public void photoGuideShowsTheKeyboardFromTheEditorPlainAndBlurred() throws Exception {
        setKeyboard(false, false);
        // What the theme editor posts before it opens the guide.
        Bitmap keyboard = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        keyboard.eraseColor(Color.BLUE);
        EventBus.getInstance().postSticky(keyboard);
        // The io thread's work is held until the guide is on screen.
        final List<Runnable> held = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(held::add));
        try {
            ActivityController<PhotoUserGuideActivity> controller = Robolectric.buildActivity(PhotoUserGuideActivity.class).setup();
            idleFor(100);
            for (Runnable work : held) {
                Thread worker = new Thread(work);
                worker.start();
                worker.join();
            }
            idleFor(0);
            ImageView plain = controller.get().findViewById(R.id.keyboard_preview_img);
            ImageView blurred = controller.get().findViewById(R.id.keyboard_blur_bg);
            assertEquals(40, ((BitmapDrawable) plain.getDrawable()).getBitmap().getWidth());
            assertEquals(40, ((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth());
            controller.pause().stop().destroy();
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /**
     * Walks one guide from a keyboard that is neither enabled nor default; returns the start of
     * the home screen it hands over to.
     */
    private Intent walkGuide(Class<? extends Activity> guide, boolean firstTime, Class<? extends Activity> home) {
        setKeyboard(false, false);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(guide).setup();
        Activity activity = controller.get();
        View firstStep = activity.findViewById(R.id.guide_first_rl);
        View secondStep = activity.findViewById(R.id.guide_second_rl);
        assertEquals(View.VISIBLE, firstStep.getVisibility());
        assertEquals(View.INVISIBLE, secondStep.getVisibility());

        // Step one: the tap plays its press, then on the first time the privacy notice is shown,
        // and confirming it opens the system's input-method settings; later taps open them at once.
        ShadowDialog.reset();
        activity.findViewById(R.id.guide_first_btn).performClick();
        idleFor(600);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertEquals(firstTime, disclaimer != null);
        if (firstTime) {
            assertNull(shadowOf(activity).peekNextStartedActivity());
            disclaimer.findViewById(R.id.disclaimer_confirm).performClick();
            idleFor(0);
            assertTrue(UsageDataStore.getInstance().isPrivacyKnown());
        }
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        controller.pause().stop();

        // The user enables the keyboard; its service announces itself when it starts.
        setKeyboard(true, false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FancyKeyboardService.activateAction));
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_first_ok).getVisibility());
        assertEquals(View.VISIBLE, secondStep.getVisibility());
        assertTrue(activity.findViewById(R.id.guide_second_btn).isEnabled());

        // Step two: chosen as the default in the picker; back on the guide it hands over.
        activity.findViewById(R.id.guide_second_btn).performClick();
        idleFor(300);
        setKeyboard(true, true);
        controller.restart().resume();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !activity.isFinishing(); ) {
            idleFor(0);
        }
        assertTrue(activity.isFinishing());
        // Other starts may come first: the settings poll brings the guide back once enabled.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(home.getName())));
        assertNotNull(next);
        controller.destroy();
        return next;
    }

    /** The state the system's input-method manager and secure settings report for this keyboard. */
    private void setKeyboard(boolean enabled, boolean isDefault) {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                FancyKeyboardService.class.getName(), "keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(
                enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? KEYBOARD : "com.example.ime/.OtherKeyboard");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis == 0 ? 10 : 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
