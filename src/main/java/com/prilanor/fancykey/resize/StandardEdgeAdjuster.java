/*
 * Locks the keyboard frame in place. Both drag callbacks are empty, so touches never move or
 * resize it. After a crop pass it resets the shared Edge coordinates to a full-width box at the
 * screen bottom whose height is the standard input-method height.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.prilanor.fancykey.keyboard.Metric;

/**
 * overwrite original methods and keep keyboard frame in the bottom
 */
class StandardEdgeAdjuster extends CropHelper {

    StandardEdgeAdjuster() {
        super(null, null);
    }

    @Override
    public void adjustEdges(float x, float y, Rect imageRect, float targetAspectRatio) {
        // do nothing.
    }

    @Override
    public void adjustCropWindow(float x,
                                 float y,
                                 float targetAspectRatio,
                                 Rect imageRect,
                                 float snapRadius) {
        // do nothing.
    }

    @Override
    public void onAfterCropWindow(Context context) {
        super.onAfterCropWindow(context);
        // A null context skips the reset and leaves the edges as the parent call left them.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Metric metric = Metric.standardMetric(context);
            Edge.LEFT.setCoordinate(0);
            // A 2000 px tall screen and a 600 px input method put the top at 1400.
            Edge.TOP.setCoordinate(metrics.heightPixels - metric.getInputMethodHeight());
            Edge.RIGHT.setCoordinate(metrics.widthPixels);
            Edge.BOTTOM.setCoordinate(metrics.heightPixels);

        }
    }
}
