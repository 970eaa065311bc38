/*
 * Turns an alpha of 0 to 255 into colors for a view. setAlpha converts the alpha to a fraction,
 * blends the stored base color through ColorUtils into both the background color and the paint
 * color, and copies the paint color into a Paint that is created on first use. It then makes the
 * view redraw, first letting a ViewGroup draw, since ViewGroups skip onDraw by default.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.graphics.Paint;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

/**
 * Blends a base color with an alpha value to get the background and paint colors of a view.
 */

public class MaterialBackgroundDetector {

    View view;
    private int paintColor, backgroundColor, color;

    private Paint paint;

    private void updatePaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(paintColor);
    }

    private int blendColor(int color, int alpha) {
        // The 1.0f forces float division. For example, alpha 128 gives 128 / 255 ≈ 0.502, while
        // integer division would give 0 for every alpha below 255.
        return com.prilanor.fancykey.util.ColorUtils.blend(color, alpha * 1.0f / 0xFF);
    }

    private int blendColorWithAlpha(int color, int alpha) {
        return com.prilanor.fancykey.util.ColorUtils.blend(color, alpha * 1.0f / 0xFF);
    }

    @Keep
    public void setAlpha(int alpha) {
        backgroundColor = blendColorWithAlpha(color, alpha);
        paintColor = blendColor(color, alpha);
        updatePaint();
        if (view instanceof ViewGroup) {
            view.setWillNotDraw(false);
        }
        view.invalidate();
    }


}
