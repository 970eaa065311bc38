/*
 * Draws a left-to-right two-color gradient whose end colors move along the START_COLOR to
 * END_COLOR range as progress grows. Progress is never drawn as a filled length. Instead
 * animateProgress recomputes both end colors each frame, writes them into the shared colors array,
 * pushes that array to the GradientDrawable and invalidates. onDraw then paints the drawable over
 * the whole view, whose bounds follow size changes.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prilanor.fancykey.util.ColorUtils;

public class GradientProgressView extends View {

    public static final int START_COLOR = Color.parseColor("#F8C21F");
    public static final int END_COLOR = Color.parseColor("#FB2C50");

    private Paint paint;

    private GradientDrawable gradientDrawable;
    private float progress;
    /**
     * Blend positions for the two gradient ends; the gap between them stays 0.5 both here and in
     * every animation frame.
     */
    private float startRatio = 0.0f;
    private float endRatio = 0.5f;
    private int startColor;
    private int endColor;
    private int[] colors;

    public GradientProgressView(Context context) {
        super(context);
        initView(context);
    }

    public GradientProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GradientProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        startColor = ColorUtils.blendColors(START_COLOR, END_COLOR, startRatio);
        endColor = ColorUtils.blendColors(START_COLOR, END_COLOR, endRatio);
        colors = new int[]{startColor, endColor};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                                                colors);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable starts with empty bounds and would draw nothing until they are set here.
        gradientDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gradientDrawable.invalidateSelf();
        gradientDrawable.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Every call animates from 0, not from the current value.
     */
    public void setProgress(float progress) {
        animateProgress(progress);
    }

    public void animateProgress(float targetProgress) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, targetProgress);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // Example: progress 0.6 gives ratios 0.3 and 0.8; at 0 they are 0 and 0.5, and at
                // 1 they are 0.5 and 1.
                startRatio = progress / 2;
                endRatio = 0.5f + progress / 2;
                startColor = ColorUtils.blendColors(START_COLOR, END_COLOR, startRatio);
                endColor = ColorUtils.blendColors(START_COLOR, END_COLOR, endRatio);
                colors[0] = startColor;
                colors[1] = endColor;
                // The same array is passed every frame; invalidate then schedules onDraw to
                // repaint with the new colors.
                gradientDrawable.setColors(colors);
                invalidate();
            }
        });
        // The animation always lasts two seconds, linear, whatever the target value.
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }
}
