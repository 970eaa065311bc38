/*
 * Scroller that is put into a ViewPager by reflection, so page changes run for a fixed duration
 * along a quintic ease-out curve, whatever duration ViewPager asks for. applyToPager replaces
 * ViewPager's private mScroller field. Any failure, such as the field not existing, is logged to
 * Crashlytics, and the pager keeps its own scroller.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class PagerScroller extends Scroller {

    /**
     * Computes (t - 1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1, so the
     * motion is fast at first and slows at the end.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            float value = t - 1.0F;
            return value * (value * value * value * value) + 1.0F;
        }
    };
    /**
     * Default of 1500 ms, replaced by the value passed to applyToPager.
     */
    private int scrollDuration = 1500;

    PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    /**
     * Override the Scroller instance in ViewPager so we can change the scrolling duration
     *
     * @param viewpager The ViewPager instance
     */
    public static void applyToPager(final ViewPager viewpager, int scrollDuration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            PagerScroller newScroller = new PagerScroller(viewpager.getContext(), SCROLL_INTERPOLATOR);
            scroller.set(viewpager, newScroller);
            // Setting the duration after the swap still works, because startScroll reads the field
            // on every call.
            newScroller.setScrollDuration(scrollDuration);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


}
