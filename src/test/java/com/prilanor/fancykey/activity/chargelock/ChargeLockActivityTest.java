/*
 * Checks the charging lock screen end to end: a sticky battery broadcast at 40 percent plus a
 * power-connected broadcast must start ChargeLockActivity, whose power status view then draws
 * "40%". A later sticky broadcast at 55 percent must redraw the same view as "55%", and a
 * rightward swipe across the window must finish the activity. The battery helper builds each
 * broadcast, drawnText reads what a view paints, and swipeRight feeds touch events and then draws
 * frames until the screen finishes.
 */
package com.prilanor.fancykey.activity.chargelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pluggingInPowerShowsTheBatteryLevelUntilSwipedAway() {
        // Plugging in: the battery state turns to charging and power-connected is sent.
        app.sendStickyBroadcast(battery(40));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Running the main looper lets the receivers handle both broadcasts, so the start they
        // trigger is recorded before it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        // The start is looked up on the application's shadow because a receiver, not an activity,
        // starts the lock screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeLockActivity.class.getName(), started.getComponent().getClassName());
        ChargeLockActivity activity = Robolectric.buildActivity(ChargeLockActivity.class, started).setup().get();
        // Two seconds of looper time let posted and delayed work run before the power view is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View power = activity.findViewById(R.id.status_power);
        assertEquals("40%", drawnText(power));

        // A new sticky broadcast replaces the 40 percent one, so the screen must react to the
        // change and not just to its first reading.
        app.sendStickyBroadcast(battery(55));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55%", drawnText(power));

        swipeRight(activity);
        assertTrue(activity.isFinishing());
    }

    private static Intent battery(int level) {
        // With a scale of 100 the level is itself the percentage the test expects, e.g. level 40
        // shows as "40%".
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
    }

    private static String drawnText(View view) {
        // The bitmap takes the view's laid-out size, which is non-zero only after setup;
        // Robolectric's canvas shadow records drawText calls, so event 0 is the first text the
        // view paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text.toString();
    }

    /**
     * A finger drags the page to the right edge and lifts; the page then settles off the screen
     * over the next frames, which are drawn here as the device's display would.
     */
    private static void swipeRight(Activity activity) {
        View window = activity.getWindow().getDecorView();
        int width = window.getWidth();
        int y = window.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves step 50 px from x 60 to just below the width, each stamped x/5 ms after the down;
        // on a 480 px window that is 60, 110 … 460, the last at 92 ms.
        for (int x = 60; x < width; x += 50) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + x / 5, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift lands one pixel short of the right edge, at width/5 ms after the down.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + width / 5, MotionEvent.ACTION_UP, width - 1, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, window.getHeight(), Bitmap.Config.ARGB_8888));
        // Up to 60 frames of 16 ms, about one second, stopping as soon as the activity starts
        // finishing.
        for (int frame = 0; frame < 60 && !activity.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }
}
