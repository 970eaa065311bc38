/*
 * Draws the trail as a thick stroked curve made of one short segment per point, so each segment
 * carries its own width, color and alpha from that point's progress.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

/**
 * paint trail with smooth thick path
 */
public class SmoothPathTrail extends TrailPainter {

    private Path path = new Path();

    public SmoothPathTrail(TrailStyle config) {
        super(config);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Round caps cover the joins where neighboring segments of different widths meet.
        paint.setStrokeCap(Paint.Cap.ROUND);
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
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(width);
            // The path is emptied and reused for each point; for the first point (i == start) it
            // stays empty, so nothing is drawn for it.
            path.rewind();
            // do interpolation with quad-curve
            if (i - start >= 2) {
                TouchPoint pointM = points.getPoint(i - 1);
                TouchPoint pointP = points.getPoint(i - 2);
                // Each curve runs from the midpoint of the two previous points to the midpoint of
                // the last two, with the middle point as the control, so consecutive segments meet
                // at midpoints. For P=(0,0), M=(10,0) and point=(10,10), the curve runs from (5,0)
                // through control (10,0) to (10,5).
                float startX = (pointP.getX() + pointM.getX()) / 2F;
                float startY = (pointP.getY() + pointM.getY()) / 2F;
                float endX = (point.getX() + pointM.getX()) / 2F;
                float endY = (point.getY() + pointM.getY()) / 2F;
                path.moveTo(startX, startY);
                path.quadTo(pointM.getX(), pointM.getY(), endX, endY);
            } else if (i - start == 1) {
                TouchPoint pointM = points.getPoint(i - 1);
                // The second point has no earlier midpoint, so a straight line runs from the start
                // point to the first midpoint, where the next curve begins.
                float startX = pointM.getX();
                float startY = pointM.getY();
                float endX = (point.getX() + pointM.getX()) / 2F;
                float endY = (point.getY() + pointM.getY()) / 2F;
                path.moveTo(startX, startY);
                path.lineTo(endX, endY);
            }
            canvas.drawPath(path, paint);
        }
    }
}
