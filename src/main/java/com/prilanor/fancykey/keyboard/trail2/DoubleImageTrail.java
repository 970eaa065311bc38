/*
 * Wraps another TrailPainter that draws the trail body, then places a header image at the last
 * buffered point and a footer image at the start point. Each end image is turned to follow the
 * direction of motion at that point. Both images load from the shared style, and nothing extra is
 * drawn unless both decode.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

/**
 * paint trail with two images
 */
public class DoubleImageTrail extends TrailPainter {

    private Bitmap headImage;
    private Bitmap tailImage;
    private Matrix matrix = new Matrix();
    private TrailPainter base;

    public DoubleImageTrail(TrailPainter base) {
        super(base.config);
        this.base = base;
        headImage = loadBitmap(config.header);
        tailImage = loadBitmap(config.footer);
        matrix = new Matrix();
        // SRC makes the end images replace the trail pixels beneath them rather than blend with
        // them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void drawFrom(Canvas canvas, TouchPointBuffer points, int start) {
        // drawFrom is called directly, so the canvas is cleared only by this painter's drawTrail.
        base.drawFrom(canvas, points, start);
        if (headImage == null || tailImage == null) {
            return;
        }
        // draw header
        {
            TouchPoint point = points.getPoint(points.getSize() - 1);
            TouchPoint pointP = points.getPoint(points.getSize() - 2);
            // atan2 gives the direction from the second-to-last point to the last, and adding 90
            // degrees turns the image's upward axis onto that direction. Translating by minus the
            // full height puts the image's bottom-center on the point, so the header extends ahead
            // of the trail.
            float rotation = (float) Math.toDegrees(Math.atan2((point.getY() - pointP.getY()), point.getX() - pointP.getX()));
            rotation += 90;
            int width = headImage.getWidth();
            float scale = config.headerSize / width;
            matrix.reset();
            matrix.postTranslate(-headImage.getWidth() / 2, -headImage.getHeight());
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(point.getX(), point.getY());
            canvas.drawBitmap(headImage, matrix, paint);
        }

        // draw tail
        {
            TouchPoint point = points.getPoint(start);
            TouchPoint pointN = points.getPoint(start + 1);
            float rotation = (float) Math.toDegrees(Math.atan2((pointN.getY() - point.getY()), pointN.getX() - point.getX()));
            rotation += 90;
            int width = tailImage.getWidth();
            float scale = config.footerSize / width;
            matrix.reset();
            // Here the top-center sits on the point, so after the same kind of rotation the footer
            // extends behind the first drawn point.
            matrix.postTranslate(-tailImage.getWidth() / 2, 0);
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(point.getX(), point.getY());
            canvas.drawBitmap(tailImage, matrix, paint);
        }
    }
}
