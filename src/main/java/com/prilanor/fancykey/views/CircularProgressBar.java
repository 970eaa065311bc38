/*
 * Draws a download ring. setProgress stores a clamped percentage and redraws. onDraw fits a square
 * inside the padding, paints the faint track as a full oval, and then paints the progress arc
 * clockwise from the top. The paints and the rectangle are reused on every draw.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.prilanor.fancykey.R;

/**
 * Download ring: a faint full circle with an arc from 12 o'clock that grows clockwise with the
 * progress, given in percent (0-100).
 */
public class CircularProgressBar extends View {

    /**
     * Black at alpha 0x33, about a fifth opaque.
     */
    private static final int TRACK_COLOR = 0x33000000;

    private float progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float strokeWidth = 3f * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round caps; the track is a closed oval and has no ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.primary));
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width, so the stroke stays inside the square.
        float inset = trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when the padding leaves no room.
        if (size <= 0) {
            return;
        }
        // The ring is the largest centred square inside the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // For example, a 100×60 view with 10 px padding on every side gives size 40, left 10 + (80
        // - 40) / 2 = 30 and top 10.
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(arcRect, trackPaint);
        // -90° is 12 o'clock; 25 percent sweeps 90° clockwise to 3 o'clock.
        canvas.drawArc(arcRect, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
