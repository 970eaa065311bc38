package com.prilanor.fancykey.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.rey.material.widget.Slider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sound and vibration screen stores the key sound volume and the vibration level the user
 * drags its sliders to (and turns them off with its switches); a key press of the running
 * keyboard then plays its sound at that volume and vibrates that long (11 ms a level).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundVibrationTest {

    @Test
    public void levelsAreStoredAndUsedOnAKeyPress() throws Exception {
        KeyboardHarness kb = KeyboardHarness.start();
        SoundVibrationActivity screen = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        UserSettings settings = UserSettings.getInstance();
        ShadowVibrator vibrator = shadowOf(screen.getSystemService(Vibrator.class));
        // The screen plays its preview in the activities' pool, the keyboard in the other one.
        ShadowSoundPool screenSounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "activitySoundPool"));
        ShadowSoundPool keySounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
        screenSounds.clearPlayed();
        keySounds.clearPlayed();
        Slider volume = screen.findViewById(R.id.slider_volume);
        Slider vibration = screen.findViewById(R.id.slider_vibration);
        assertEquals(5, volume.getValue());
        assertEquals(2, vibration.getValue());

        dragToEnd(volume);
        assertEquals(10, settings.getKeyPressVolume());
        assertEquals(1.0f, firstPlay(screenSounds).leftVolume, 0f);
        dragToEnd(vibration);
        assertEquals(10, settings.getVibrationLevel());
        assertEquals(110, vibrator.getMilliseconds());
        kb.idleFor(200);
        assertFalse(vibrator.isVibrating());

        kb.tap("a");
        assertEquals(1.0f, firstPlay(keySounds).leftVolume, 0f);
        long end = System.currentTimeMillis() + 2000;
        while (!vibrator.isVibrating() && System.currentTimeMillis() < end) {
            kb.idle();
        }
        assertTrue(vibrator.isVibrating());
        assertEquals(110, vibrator.getMilliseconds());

        // Both switched off: the levels are 0, the sliders disabled, and a key press is silent.
        screen.findViewById(R.id.sv_volume).performClick();
        screen.findViewById(R.id.sv_vibration).performClick();
        assertEquals(0, settings.getKeyPressVolume());
        assertEquals(0, settings.getVibrationLevel());
        assertFalse(volume.isEnabled());
        assertFalse(vibration.isEnabled());
        kb.idleFor(200);
        keySounds.clearPlayed();
        kb.tap("s");
        Thread.sleep(300);
        kb.idle();
        assertTrue(keySounds.getResourcePlaybacks(R.raw.default_a).isEmpty());
        assertFalse(vibrator.isVibrating());
    }

    /** The first play of the key sound in this pool (sounds play on a background thread). */
    private static ShadowSoundPool.Playback firstPlay(ShadowSoundPool pool) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(R.raw.default_a);
        while (plays.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            plays = pool.getResourcePlaybacks(R.raw.default_a);
        }
        assertFalse("no key sound played", plays.isEmpty());
        return plays.get(0);
    }

    /** A finger put on the slider's thumb, moved to the end of its track and lifted. */
    private static void dragToEnd(Slider slider) {
        RectF track = ReflectionHelpers.getField(slider, "mDrawRect");
        float from = track.left + track.width() * slider.getPosition();
        long down = SystemClock.uptimeMillis();
        touch(slider, down, MotionEvent.ACTION_DOWN, from, track.centerY());
        touch(slider, down, MotionEvent.ACTION_MOVE, track.right, track.centerY());
        touch(slider, down, MotionEvent.ACTION_UP, track.right, track.centerY());
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
