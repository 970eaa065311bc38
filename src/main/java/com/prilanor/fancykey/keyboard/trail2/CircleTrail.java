/*
 * Draws each trail point as a filled circle whose diameter is the interpolated width; ShapeTrail
 * has already moved and rotated the canvas origin to the point.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.prilanor.fancykey.keyboard.trail.TrailStyle;

/**
 * paint trail with solid circle
 */
public class CircleTrail extends ShapeTrail {

    public CircleTrail(TrailStyle config) {
        super(config);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint, float width) {
        canvas.drawCircle(0, 0, width / 2F, paint);
    }
}
