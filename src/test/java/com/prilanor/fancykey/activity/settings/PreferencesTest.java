/*
 * Drives the real settings activities, the photo main screen's settings drawer and a running
 * KeyboardHarness, all sharing the UserSettings and UsageDataStore singletons. Each test changes
 * settings through the UI and then checks both the stored value and what the keyboard does with
 * it. flipEverySwitch holds one table of switch ids and getters and is used by both settings
 * screens. suggestions and the waits in the emoji test poll with wall-clock limits, because
 * predictions and downloads finish on background threads.
 */
package com.prilanor.fancykey.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.fragments.SettingsFragment;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiPagerView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's preferences: every switch of the two settings screens turns its UserSettings
 * value over, and the keyboard goes by them (the number and emoji rows appear on the running
 * keyboard, the next field gets no suggestions and no automatic capital); an emoji style is
 * downloaded (from the local file host through the JVM's HTTP proxy, see LanguagesTest) and the
 * keyboard's emoji panel takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void switchesChangeTheSettingsAndTheKeyboardFollows() throws Exception {
        KeyboardHarness kb = KeyboardHarness.start();
        // The capital H shows automatic capitals are on before the switches are flipped.
        kb.type("hel");
        assertEquals("Hel", kb.text());
        assertTrue(suggestions(kb) > 0);
        // No number or emoji row yet, so its appearance after the flip comes from the switches.
        assertFalse(kb.inputView.getSupportKeyboard().isShown());

        PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Flipping turns prediction and automatic capitals off, and the number and emoji rows on.
        flipEverySwitch(screen.getWindow().getDecorView());

        // The number and emoji rows reach the running keyboard through the local broadcast.
        kb.idle();
        assertTrue(kb.inputView.getSupportKeyboard().isShown());
        assertTrue(kb.inputView.getTopSupportKeyboard().isShown());

        // The next field: prediction and automatic capitals are off, the rows stay.
        kb = KeyboardHarness.start();
        kb.type("hel");
        assertEquals("hel", kb.text());
        // suggestions waits its full second here, since the count it polls for never rises above
        // 0.
        assertEquals(0, suggestions(kb));
        assertTrue(kb.inputView.getMenuBarView().isShown());
        assertTrue(kb.inputView.getSupportKeyboard().isShown());
    }

    @Test
    public void theEmojiRowShowsEmojiKeys() {
        // Set before the harness starts, so the first showing already has the row.
        UserSettings.getInstance().setEmojiRowEnabled(true);
        KeyboardHarness kb = KeyboardHarness.start();
        assertTrue(kb.inputView.getSupportKeyboard().isShown());
        // the emoji row's eight keys, not the number row's ten
        assertEquals(8, kb.inputView.getSupportKeyboard().getPrimaryLayout().getRow(0).size());
    }

    @Test
    public void photoSettingsDrawerSwitchesChangeTheSettings() throws Exception {
        UsageDataStore.getInstance().setKeyboardCreateSuccess();
        // As the keyboard's settings menu opens it.
        Intent intent = new Intent().putExtra("showStartAd", false).putExtra("to_fragment", "SettingsFragment");
        PhotoMainActivity main = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup().get();
        // Looked up by the same tag the intent's to_fragment extra names.
        SettingsFragment fragment =
                (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        assertTrue(fragment.isVisible());
        // The theme fragment is also added but hidden, so only the settings drawer shows.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("MyThemeFragment").isVisible());
        flipEverySwitch(fragment.getView());
    }

    @Test
    public void aTapOnTheVibrationSliderStoresTheTappedLevel() throws Exception {
        UsageDataStore.getInstance().setKeyboardCreateSuccess();
        Intent intent = new Intent().putExtra("showStartAd", false).putExtra("to_fragment", "SettingsFragment");
        PhotoMainActivity main = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup().get();
        SettingsFragment fragment =
                (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        Slider vibration = fragment.getView().findViewById(R.id.slider_vibration);
        // The default level before the tap.
        assertEquals(2, UserSettings.getInstance().getVibrationLevel());

        // A finger put down at the end of the track, away from the thumb, and lifted there.
        RectF track = ReflectionHelpers.getField(vibration, "mDrawRect");
        // Both events share this down time, so the slider treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x is the right edge of the track and y its middle, so the tap lands on the maximum
            // value.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, track.right, track.centerY(), 0);
            vibration.dispatchTouchEvent(event);
            event.recycle();
            // Idling after each event runs whatever the slider posted before the next event
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A tap at the end of the track stores the top level, 10, without any drag.
        assertEquals(10, UserSettings.getInstance().getVibrationLevel());
    }

    @Test
    public void theSystemEmojiStyleIsShownOnAFreshInstall() {
        PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        TextView style = screen.findViewById(R.id.emoji_style);
        assertEquals(screen.getString(R.string.system_settings), style.getText().toString());
    }

    @Test
    public void aDownloadedEmojiStyleIsTakenByTheKeyboard() throws Exception {
        // Started first, so a keyboard is running while the style changes.
        KeyboardHarness kb = KeyboardHarness.start();
        PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        screen.findViewById(R.id.emoji_style_setting).performClick();
        // Runs the main looper so the chooser dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog styles = ShadowDialog.getLatestDialog();
        styles.findViewById(R.id.twitter_emoji).performClick();
        styles.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The positive button opens a second dialog, and only its positive button starts the
        // download.
        assertTrue(confirm != styles && confirm.isShowing());
        confirm.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();

        UserSettings settings = UserSettings.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Sleeping lets the background download progress, and idling delivers its callbacks to the
        // main thread; the loop ends after 10 s at most.
        while (!"emoji_tw".equals(settings.getEmojiStyleDir("emoji_system")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("emoji_tw", settings.getEmojiStyleDir("emoji_system"));
        File pack = new File(screen.getFilesDir(), "data/emoji_tw");
        // The style's files were unpacked into the app's files directory.
        assertTrue(pack.list().length > 0);
        // The keyboard's emoji panel shows that style at once, not its first-use style chooser.
        kb.idle();
        // Idled first so the running keyboard has taken the new setting before the panel is
        // opened.
        kb.openPanel(2);
        EmojiPagerView emojis = find(kb.inputView.getEmojiPanel(), EmojiPagerView.class);
        assertNotNull(emojis);
        assertTrue(emojis.isShown());
        assertEquals("emoji_tw", emojis.getEmojiStyle());
    }

    /** Taps each switch row once and checks that its setting turned over. */
    private static void flipEverySwitch(View screen) throws Exception {
        UserSettings s = UserSettings.getInstance();
        // Each row pairs a switch id with the getter for its setting, so one loop can click and
        // check them all. Battery saving comes last: it hides the effect switches, which would
        // fail the isShown check had they come after it.
        Object[][] switches = {
                {R.id.sv_auto_correction, (Callable<Boolean>) s::isAutoCorrection},
                {R.id.sv_enable_prediction, (Callable<Boolean>) s::isPredictionBar},
                {R.id.sv_auto_cap, (Callable<Boolean>) s::isAutoCapitalization},
                {R.id.sv_turn_space, (Callable<Boolean>) s::isConvertTwinSpace},
                {R.id.sv_ask_battery_save, (Callable<Boolean>) s::isAutoAskSaveBattery},
                {R.id.sv_swipe_input, (Callable<Boolean>) s::isSwipeInput},
                {R.id.sv_key_press_effects, (Callable<Boolean>) s::isKeyPressEffect},
                {R.id.sv_key_press_bubbles, (Callable<Boolean>) s::isKeyPressBubble},
                {R.id.sv_background_effect, (Callable<Boolean>) s::isBackgroundEffect},
                {R.id.sv_second_char, (Callable<Boolean>) s::isKeySubTitle},
                {R.id.sv_hide_num_row, (Callable<Boolean>) s::isNumberRowEnabled},
                {R.id.sv_hide_emoji_row, (Callable<Boolean>) s::isEmojiRowEnabled},
                {R.id.sv_emoji_prediction, (Callable<Boolean>) s::isEmojiPrediction},
                {R.id.sv_enable_prediction_bar, (Callable<Boolean>) s::isEnablePredictionBar},
                {R.id.sv_keyboard_top, (Callable<Boolean>) s::isKeyboardAd},
                {R.id.sv_buttery_save, (Callable<Boolean>) s::isBatterySaveMode},
        };
        for (Object[] entry : switches) {
            View row = screen.findViewById((Integer) entry[0]);
            @SuppressWarnings("unchecked")
            Callable<Boolean> setting = (Callable<Boolean>) entry[1];
            // Read before the click, so the check below needs no expected value per switch.
            boolean before = setting.call();
            // performClick also works on a hidden view, so visibility is asserted separately.
            assertTrue(row.isShown());
            row.performClick();
            // The switch's resource name is the failure message, so a failed check names the
            // switch.
            assertEquals(screen.getResources().getResourceEntryName(row.getId()), !before, setting.call());
        }
        // Battery saving hides the effect switches.
        assertFalse(screen.findViewById(R.id.sv_key_press_effects).isShown());
        assertFalse(screen.findViewById(R.id.sv_background_effect).isShown());
    }

    /** The suggestions shown after at most a second (they are made on a background thread). */
    private static int suggestions(KeyboardHarness kb) {
        // Polls the adapter for one wall-clock second at most, then returns the count as it
        // stands, which may be 0.
        long end = System.currentTimeMillis() + 1000;
        while (kb.inputView.getFoldRecyclerViewAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            kb.idle();
        }
        return kb.inputView.getFoldRecyclerViewAdapter().getItemCount();
    }

    /**
     * Depth-first search, in pre-order, that includes the view itself; returns null when nothing
     * in the tree is of the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition skips leaf views without a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
