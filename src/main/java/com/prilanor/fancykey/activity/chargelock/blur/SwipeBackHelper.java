/*
 * Wraps an activity in a SwipeBackLayout. setupSwipeBack clears the window and decor backgrounds,
 * inflates the layout and registers swipe callbacks that do nothing, and attachSwipeBack then
 * attaches the layout to the activity. setupSwipeBack has to run first, because attachSwipeBack
 * and getSwipeBackLayout use the layout field it fills, which is null until then.
 */
package com.prilanor.fancykey.activity.chargelock.blur;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.SwipeBackLayout;

public class SwipeBackHelper {

    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void setupSwipeBack() {
        // Color 0 is fully transparent, so whatever lies behind the activity window can show
        // through.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.layout_swipeback, null);
        swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onSwipeStateChange(int state) {

            }

            @Override
            public void onSwipe(int edge, float percent) {

            }

            @Override
            public void onSwipeFinish() {
            }
        });
    }

    public void attachSwipeBack() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
