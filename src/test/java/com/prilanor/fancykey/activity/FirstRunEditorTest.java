/*
 * Walks a first run through the intro and into the theme editor, then saves a theme and checks the
 * handover to PhotoUserGuideActivity. The looper is advanced in small steps with short real
 * pauses, because the preview capture and the following start depend on background threads. Both
 * waits end after 10 s of real time.
 */
package com.prilanor.fancykey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A first run goes on from the intro (FirstGuideActivity, where the launcher sends it) into the
 * theme editor; saving the first theme there ends the first-run state and leads to the keyboard
 * setup guide.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunEditorTest {

    @Test
    public void introLeadsIntoTheEditorWhoseFirstSaveEndsTheFirstRun() {
        // The first-run flag must be set before the intro starts, or the flow under test would not
        // begin.
        assertTrue(UsageDataStore.getInstance().isKeyboardCreatePending());
        Activity intro = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
        // Three seconds of looper time let the intro's animation finish, so its photos and text
        // are in place.
        idleFor(3000);
        // The intro has played: its four photos and its text show.
        for (int id : new int[] {R.id.guide_photo_1, R.id.guide_photo_2, R.id.guide_photo_3, R.id.guide_photo_4}) {
            ImageView photo = intro.findViewById(id);
            assertTrue(photo.isShown() && photo.getDrawable() != null);
        }
        assertFalse(((TextView) intro.findViewById(R.id.guide_text)).getText().toString().isEmpty());
        intro.findViewById(R.id.guide_go_btn).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(ThemeEditorActivity.class.getName(), next.getComponent().getClassName());
        // This extra tells the editor it was opened by the first-run intro.
        assertTrue(next.getBooleanExtra("first_guide", false));

        Activity editor = Robolectric.buildActivity(ThemeEditorActivity.class, next).setup().get();
        // Gives the editor time to lay out before the save button is tapped.
        idleFor(1000);
        editor.findViewById(R.id.theme_editor_activity_customize_save).performClick();
        Dialog save = waitForDialog();
        save.findViewById(R.id.ok).performClick();

        Intent guide = null;
        // The start may come only after background work, so it is polled in 50 ms steps for up to
        // 10 s.
        for (long end = System.currentTimeMillis() + 10000; guide == null && System.currentTimeMillis() < end; ) {
            idleFor(50);
            guide = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(PhotoUserGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Saving the first theme must clear the first-run flag, or the intro would show again.
        assertFalse(UsageDataStore.getInstance().isKeyboardCreatePending());
    }

    /** The save dialog shows once the preview is captured on a background thread. */
    private static Dialog waitForDialog() {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idleFor(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The ok button's presence tells the save dialog apart from any other dialog already
            // showing.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok) != null) {
                return dialog;
            }
        }
        // Reached only when no matching dialog appeared within 10 s of real time.
        throw new AssertionError("no save dialog");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // The 5 ms real pause gives background threads a chance to post their results before
            // the next step.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
