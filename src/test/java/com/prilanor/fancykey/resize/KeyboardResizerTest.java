/*
 * Drives resize mode through the harness. Tapping the resize button shows a crop view, and a drag
 * on its left edge narrows the keyboard, with the result stored in KeyboardResizer's metric and in
 * UserSettings. A tap away from the handles leaves the mode, and the left side menu then restores
 * the full width. drag turns points given relative to a view into a series of window-level touch
 * events sent to the root view. Each step reads the state the step before it left.
 */
package com.prilanor.fancykey.resize;

import static com.prilanor.fancykey.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.menu.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resizing the keyboard from the fancy panel's resize button. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardResizerTest {

    @Test
    public void draggingTheLeftEdgeNarrowsTheKeyboardAndTheSideMenuWidensItAgain() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(0);
        kb.click(kb.inputView.getFancyPanel().findViewById(R.id.btn_resize));
        CropView crop = find(kb.inputView, CropView.class);
        assertNotNull(crop);

        int width = kb.inputView.getWidth();
        int height = kb.inputView.getHeight();
        int keyboardHeight = KeyboardResizer.getInstance().getMetric().getInputMethodHeight();
        // The drag starts at the left edge, halfway down the keyboard area at the bottom of the
        // input view. With a view 800 high and a keyboard 600 high, y is 500.
        float y = height - keyboardHeight / 2f;
        drag(kb, crop, 0, y, 100, y);

        // The edge follows the finger, less the handle's gap; the side menu fills the strip left free.
        int left = KeyboardResizer.getInstance().getMetric().getPositionX();
        // Only a range is checked: the edge lands somewhat short of the finger's 100, but beyond
        // 50.
        assertTrue(String.valueOf(left), left > 50 && left <= 100);
        assertEquals(width - left, KeyboardResizer.getInstance().getMetric().getKeyboardWidth());
        assertEquals(left, UserSettings.getInstance().getProtrialMetric().getPositionX());
        SubMenu menu = (SubMenu) kb.inputView.findViewById(R.id.leftSubMenu);
        assertTrue(menu.isShown());
        assertEquals(left, menu.getWidth());

        // A touch away from the handles ends resizing; the narrower letters still type.
        drag(kb, crop, width / 2f, 5, width / 2f, 5);
        assertNull(find(kb.inputView, CropView.class));
        kb.openPanel(1);
        assertEquals(width - left, kb.inputView.getKeyboardPanel().getWidth());
        kb.type("ok");
        // The capital O shows that auto-capitalisation still applies on the narrowed keyboard.
        assertEquals("Ok", kb.text());

        // The side menu's top icon widens the keyboard again.
        kb.draw();
        // A drag with equal start and end is a tap. A sixth of the menu's height falls on its top
        // icon; for a menu 600 high that is y = 100.
        drag(kb, menu, menu.getWidth() / 2f, menu.getHeight() / 6f, menu.getWidth() / 2f, menu.getHeight() / 6f);
        assertEquals(0, KeyboardResizer.getInstance().getMetric().getPositionX());
        assertEquals(width, kb.inputView.getKeyboardPanel().getWidth());
        assertFalse(menu.isShown());
    }

    /** A finger put down on a view at one point, moved to another and lifted. */
    private static void drag(KeyboardHarness kb, View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        // The view's window offset turns view-relative points into the window coordinates the root
        // view expects.
        view.getLocationInWindow(at);
        // Sending to the root view puts the events through normal dispatch, so parent views can
        // intercept them as they would a real finger.
        View root = kb.inputView.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        // Four evenly spaced moves, 16 ms apart, follow the down event. Dragging x from 0 to 100
        // passes 25, 50, 75 and 100, and the up event follows at 80 ms on the end point.
        for (int step = 1; step <= 4; step++) {
            float x = fromX + (toX - fromX) * step / 4;
            float y = fromY + (toY - fromY) * step / 4;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        // Idling the main looper and then the harness runs whatever the gesture posted before the
        // caller checks any state.
        shadowOf(Looper.getMainLooper()).idle();
        kb.idle();
    }

}
