/*
 * Draws one gauge. setPercent stores a clamped fraction and redraws. onDraw fits a square into the
 * view and paints three things in order: a faint full track, a white arc over part of it from the
 * same start angle, and the rounded percentage in the centre. The paints and the rectangle are
 * built once and reused on every draw.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge of one phone status value: a 270 degree arc open at the bottom, filled clockwise by the
 * percent (0-1), with the value as a whole percentage in the middle.
 */
public class ArcStatuView extends View {

    /**
     * Angles run clockwise from 3 o'clock, so 135° starts at the lower left and a 270° sweep ends
     * at the lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float percent;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public ArcStatuView(Context context) {
        this(context, null);
    }

    public ArcStatuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcStatuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4f * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // White at alpha 0x40, about a quarter opaque.
        trackPaint.setColor(0x40FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4f * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16f * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Values outside 0-1 are clamped.
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gauge fills the largest centred square: a 200×120 view gets a 120 px square that
        // starts 40 px from the left.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Inset by half the stroke width, so the stroke is not clipped at the square's edges.
        float inset = trackPaint.getStrokeWidth() / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // At zero, only the track is drawn.
        if (percent > 0f) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * percent, false, arcPaint);
        }
        // The text is centred on its own height: 0.42 gives "42%".
        String text = Math.round(percent * 100) + "%";
        // Ascent is negative and descent is positive, so subtracting half their sum moves the
        // baseline down: with ascent -15 and descent 4, the baseline is centerY + 5.5.
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, arcRect.centerX(), baseline, textPaint);
    }
}
