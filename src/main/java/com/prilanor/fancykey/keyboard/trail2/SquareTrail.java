/*
 * Draws each trail point as a filled square with sides equal to the interpolated width, centered
 * on the origin that ShapeTrail moved and rotated to the point.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prilanor.fancykey.keyboard.trail.TrailStyle;

/**
 * paint trail with solid square
 */
public class SquareTrail extends ShapeTrail {

    public SquareTrail(TrailStyle config) {
        super(config);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint, float width) {
        RectF rect = new RectF(-width / 2F, -width / 2F, width / 2F, width / 2F);
        canvas.drawRect(rect, paint);
    }
}
