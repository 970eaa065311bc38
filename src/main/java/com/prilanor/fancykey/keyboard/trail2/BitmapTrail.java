/*
 * Paints a trail by stamping a bitmap, loaded from the style's source folder, at each point from
 * start to the end of the buffer. Rotation, width, color and alpha for each stamp come from
 * TrailPainter's interpolation of that point's progress. Nothing is drawn when the bitmap fails to
 * load.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

/**
 * helper for painting trail with custom bitmap
 */
public class BitmapTrail extends TrailPainter {

    private Bitmap image;
    private Matrix matrix = new Matrix();

    public BitmapTrail(TrailStyle config) {
        super(config);
        this.image = loadBitmap(config.bitmapSource);
        // SRC_OVER lets overlapping stamps blend instead of replacing each other.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void drawFrom(Canvas canvas, TouchPointBuffer points, int start) {
        if (image == null) {
            return;
        }
        for (int i = start; i < points.getSize(); i++) {
            TouchPoint point = points.getPoint(i);
            float progress = (float) (points.getSize() - i) / (float) (points.getSize() - start);

            float rotation = rotationAt(progress);
            int alpha = alphaAt(progress);
            float width = widthAt(progress);
            int color = colorAt(progress);
            paint.setColorFilter(tintFilter(color, alpha));
            float scale = width / image.getWidth();

            // The transforms apply in order: center the image on the origin, rotate it, scale it
            // so its width equals the trail width, then move it to the point. For example, 40 px
            // over an 80 px image gives a scale of 0.5.
            matrix.reset();
            matrix.postTranslate(-image.getWidth() / 2, -image.getHeight() / 2);
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(point.getX(), point.getY());
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    private ColorFilter tintFilter(int color, int alpha) {
        return new ColorMatrixColorFilter(tintMatrix(color, alpha));
    }

    /**
     * Scales each color channel of the image by the tint's matching channel, and its alpha by
     * alpha/255; the tint's own alpha byte is ignored. For 0xFF8000 with alpha 255, red stays,
     * green is halved to about 0.502, and blue becomes 0.
     */
    private float[] tintMatrix(int color, int alpha) {
        int rgb = color;
        float r = ((rgb & 0xff0000) >>> 16) / 255f;
        float g = ((rgb & 0x00ff00) >>> 8) / 255f;
        float b = (rgb & 0x0000ff) / 255f;
        float[] res = new float[]{
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, alpha / 255f, 0
        };
        return res;
    }
}
