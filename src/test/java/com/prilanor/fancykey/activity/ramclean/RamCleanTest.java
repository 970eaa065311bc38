/*
 * Checks that high memory use makes the keyboard's top bar offer a clean, and that the clean kills
 * the background service the shadow ActivityManager reports. The test sets fake memory figures, a
 * show count and one running service, then starts the keyboard and taps the bar. It then builds
 * RamCleanActivity from the intent that tap started. waitUntil moves the harness clock on in
 * steps, because the bar's hiding and the clean's animations are both timed.
 */
package com.prilanor.fancykey.activity.ramclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.views.top.KeyboardTopView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class RamCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowActivityManager activityManager =
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

    @Test
    public void highMemoryUseOffersACleanThatKillsBackgroundServices() {
        // 3.5 GB of 4 GB in use, and the keyboard already shown 9 times: the 10th showing offers
        // the clean.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB in bytes; with 512 MiB free, 3584 of 4096 MiB are used, 87.5 %, which the bar
        // is expected to show as 87%.
        memory.totalMem = 4096L << 20;
        memory.availMem = 512L << 20;
        activityManager.setMemoryInfo(memory);
        for (int i = 0; i < 9; i++) {
            // Nine recorded showings; KeyboardHarness.start below is the tenth.
            UsageDataStore.getInstance().incrementKeyboardShowRecord();
        }
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = 42;
        service.service = new ComponentName("com.example.busy", "com.example.busy.Worker");
        // Robolectric's getBackgroundPackage returns the package last passed to
        // killBackgroundProcesses, so this service's package is the one expected later.
        activityManager.setServices(Collections.singletonList(service));

        KeyboardHarness kb = KeyboardHarness.start();
        kb.idleFor(1000);
        KeyboardTopView top = kb.inputView.getKeyboardTopView();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("Memory used: 87%", ((TextView) top.findViewById(R.id.text_clean)).getText().toString());

        kb.click(top.findViewById(R.id.progress));
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RamCleanActivity.class.getName(), started.getComponent().getClassName());
        // The bar goes half a second (timed on a background thread) after the tap.
        waitUntil(kb, () -> top.getVisibility() == View.GONE);

        // Built from the intent the tap started, so the activity gets the same extras the keyboard
        // sent.
        RamCleanActivity clean = Robolectric.buildActivity(RamCleanActivity.class, started).setup().get();
        View scan = clean.findViewById(R.id.scanView);
        View rocket = clean.findViewById(R.id.rocketView);
        View ripple = clean.findViewById(R.id.rippleView);
        TextView result = clean.findViewById(R.id.text_complete);
        // Waits for the end of the clean's animation: the ripple shown and the result text fully
        // faded in.
        waitUntil(kb, () -> ripple.isShown() && result.getAlpha() == 1f);
        assertEquals("com.example.busy", activityManager.getBackgroundPackage());
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(View.GONE, rocket.getVisibility());
        assertEquals("Cleaned", result.getText().toString());
    }

    /** Moves the clock on 250 ms at a time until the condition holds, for at most 10 s. */
    private static void waitUntil(KeyboardHarness kb, BooleanSupplier condition) {
        // The limit uses the wall clock, not the harness clock, so a condition that never holds
        // fails after 10 real seconds instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            kb.idleFor(250);
        }
    }
}
