/*
 * Shared loop for trails drawn as one shape per point. For each point from start, it sets the
 * paint's color, alpha and stroke width from the point's progress, then moves and rotates the
 * canvas to the point. A subclass then draws the shape centered on the origin.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

public abstract class ShapeTrail extends TrailPainter {

    public ShapeTrail(TrailStyle config) {
        super(config);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void drawFrom(Canvas canvas, TouchPointBuffer points, int start) {
        for (int i = start; i < points.getSize(); i++) {
            TouchPoint point = points.getPoint(i);
            float progress = (float) (points.getSize() - i) / (float) (points.getSize() - start);
            int alpha = alphaAt(progress);
            float width = widthAt(progress);
            int color = colorAt(progress);
            float rotation = rotationAt(progress);
            // setAlpha follows setColor because setColor also overwrites the paint's alpha with
            // the color's own.
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            paint.setAlpha(alpha);
            // save and restore keep each point's translate and rotate from piling up onto the next
            // point.
            canvas.save();
            canvas.translate(point.getX(), point.getY());
            canvas.rotate(rotation);
            drawShape(canvas, paint, width);
            canvas.restore();
        }
    }


    protected abstract void drawShape(Canvas canvas, Paint paint, float width);


}
