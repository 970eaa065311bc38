/*
 * Small static formulas for the crop resize code, each combining a pivot, a point and a ratio or
 * delta.
 */
package com.prilanor.fancykey.resize;

import android.graphics.Rect;

final class CropMath {

    /**
     * Ratio of the horizontal distance to the vertical distance
     * between the two points.
     */
    static float getSlope(float x, float y, float pivotX, float pivotY) {
        // Divides by (y - pivotY), so equal y values divide by zero and give an infinite or NaN
        // float rather than an exception.
        return (x - pivotX) / (y - pivotY);
    }

    /**
     * Width-to-height ratio of the given rect.
     */
    static float getAspectRatio(Rect rect) {
        // The cast to float keeps the fractional part, so a 300 by 200 rect gives 1.5 instead of
        // 1.
        return rect.width() / (float) rect.height();
    }

    static float computeLowerBound(float pivotX, float pivotY, float pointY, float ratio) {
        return pivotY - (pointY - pivotX) * ratio;
    }

    static float computeUpperBound(float pivotX, float pivotY, float pointY, float ratio) {
        return pointY - (pivotY - pivotX) / ratio;
    }

    static float scaleOffset(float pivotX, float pivotY, float pointY, float ratio) {
        return (pointY - pivotY) * ratio + pivotX;
    }

    static float unscaleOffset(float pivotX, float pivotY, float pointY, float ratio) {
        return (pointY - pivotX) / ratio + pivotY;
    }

    static float scaleDelta(float pivotX, float pointX, float delta) {
        // For example, pivotX 10, pointX 40 and delta 0.5 give (40 - 10) * 0.5 = 15.
        return (pointX - pivotX) * delta;
    }

    static float divideDelta(float pivotX, float pointX, float delta) {
        // This is the inverse of scaleDelta: pivotX 10, pointX 40 and delta 0.5 give 60.
        return (pointX - pivotX) / delta;
    }

}
