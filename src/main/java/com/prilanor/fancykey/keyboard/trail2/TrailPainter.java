/*
 * Base for trail painters. drawTrail clears the canvas, picks the recent window of buffered points
 * and passes it to a subclass's drawFrom. drawFrom draws each point with the color, width,
 * rotation and alpha interpolated here from a progress value. Style settings and image files come
 * from the shared TrailStyle, and an optional repeating texture shader is put on the paint at
 * construction.
 */
package com.prilanor.fancykey.keyboard.trail2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.prilanor.fancykey.keyboard.trail.TouchPointBuffer;
import com.prilanor.fancykey.keyboard.trail.TrailStyle;

import java.io.File;

public abstract class TrailPainter {

    protected TrailStyle config;
    protected Paint paint;

    public TrailPainter(TrailStyle config) {
        this.config = config;
        paint = new Paint();
        if (config.textureEnabled) {
            Bitmap texture = loadBitmap(config.texture);
            if (texture != null) {
                BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
            }
        }
    }

    public void drawTrail(Canvas canvas, TouchPointBuffer points) {
        if (points.getSize() > 2) {
            // Only the last maxWidth/sampleDistance points are drawn: with maxWidth 300 and
            // sampleDistance 10 that is the last 30, and a shorter buffer starts at 0. Trails of
            // two points or fewer are skipped, and the canvas is left as it was.
            int start = Math.max(0, points.getSize() - (int) (config.maxWidth / config.sampleDistance));
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR); // clear up
            drawFrom(canvas, points, start);
        }
    }

    /**
     * Subclasses compute progress as (size - i) / (size - start), which is 1 at start and 1/(size
     * - start) at the last point. So the From settings apply near the last point, and the To
     * settings at start.
     */
    protected abstract void drawFrom(Canvas canvas, TouchPointBuffer points, int start);

    protected int colorAt(float progress) {
        int res;
        if (config.colorTimelines == null) {
            res = config.colorDefault;
        } else {
            int i = 0;
            // Finds the timeline segment that strictly contains progress; if none matches, i stops
            // at length - 2, the last segment. colors must have an entry at index i + 1.
            for (; i < config.colorTimelines.length - 2; i++) {
                if (config.colorTimelines[i] < progress && config.colorTimelines[i + 1] > progress) {
                    break;
                }
            }
            int colorFrom = config.colors[i];
            int colorTo = config.colors[i + 1];
            float pr = (progress - config.colorTimelines[i]) / (config.colorTimelines[i + 1] - config.colorTimelines[i]);
            int aF = colorFrom >>> 24 & 0xff;
            int rF = colorFrom >>> 16 & 0xff;
            int gF = colorFrom >>> 8 & 0xff;
            int bF = colorFrom >>> 0 & 0xff;
            int aT = colorTo >>> 24 & 0xff;
            int rT = colorTo >>> 16 & 0xff;
            int gT = colorTo >>> 8 & 0xff;
            int bT = colorTo >>> 0 & 0xff;
            // Each channel is interpolated separately and truncated: going from 0xFF000000 to
            // 0xFF0000FF at pr 0.5 gives blue 127.
            int a = aF + (int) ((aT - aF) * pr);
            int r = rF + (int) ((rT - rF) * pr);
            int g = gF + (int) ((gT - gF) * pr);
            int b = bF + (int) ((bT - bF) * pr);

            res = (a << 24) | (r << 16) | (g << 8) | (b << 0);
        }
        return res;
    }

    protected float widthAt(float progress) {
        return config.widthEnabled
                ? config.widthFrom + (config.widthTo - config.widthFrom) * progress
                : config.widthDefault;
    }

    protected float rotationAt(float progress) {
        return config.rotationEnabled
                ? config.rotationFrom + (config.rotationTo - config.rotationFrom) * progress
                : config.rotationDefault;
    }

    protected int alphaAt(float progress) {
        return config.alphaEnabled
                ? (int) (config.alphaFrom + (config.alphaTo - config.alphaFrom) * progress)
                : (int) config.alphaDefault;
    }

    /**
     * File names resolve against the style's source folder. A null folder or an undecodable file
     * gives null, which every caller here checks before using the bitmap.
     */
    protected Bitmap loadBitmap(String filename) {
        return config.getSourcePath() != null
                ? BitmapFactory.decodeFile(config.getSourcePath() + File.separator + filename)
                : null;
    }
}
