/*
 * Loading animation. startAnimating runs an endless linear 0-1 animator whose value becomes phase,
 * and each frame onDraw places the three balloons on sine waves from that phase. stopAnimating
 * cancels the animator, drops it and resets phase to 0, which is a staggered rest pose rather than
 * a straight line. Detaching from the window calls stopAnimating, so the view has to be started
 * again after it is attached again.
 */
package com.prilanor.fancykey.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prilanor.fancykey.R;

/**
 * Loading animation: three balloons in the loading colours float up and down side by side in
 * the centre, each a third of a cycle behind the one before.
 */
public class BallonView extends View {

    /**
     * One full rise-and-fall cycle of each balloon.
     */
    private static final long CYCLE_MS = 1200L;

    private final Paint balloonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF balloonRect = new RectF();
    private final int[] colors;
    private final float balloonRadius;
    /**
     * Amplitude of the sine: each balloon moves up to this far above and below the centre line.
     */
    private final float floatHeight;
    private ValueAnimator animator;
    private float phase;

    public BallonView(Context context) {
        this(context, null);
    }

    public BallonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        balloonRadius = 14f * density;
        floatHeight = 12f * density;
        colors = new int[]{
                ContextCompat.getColor(context, R.color.loading_red),
                ContextCompat.getColor(context, R.color.loading_green),
                ContextCompat.getColor(context, R.color.loading_blue)};
        stringPaint.setColor(0xCCFFFFFF);
        stringPaint.setStrokeWidth(1f * density);
    }

    public void startAnimating() {
        // Stops a second animator from stacking on a running one; an animator that has stopped is
        // replaced.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // Because phase 0 and phase 1 give the same positions, each linear repeat joins the next
        // without a jump.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimating() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // At phase 0 the first balloon sits on the centre line, the second sits about 0.87 of the
        // amplitude below it, and the third the same distance above it.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimating();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Three radii between centres: with a 14 dp radius the centres are 42 dp apart. Using (i -
        // 1) puts the middle balloon at the view's centre.
        float spacing = balloonRadius * 3f;
        for (int i = 0; i < colors.length; i++) {
            // Each balloon follows a sine wave, shifted by a third of the cycle.
            double angle = 2 * Math.PI * (phase - i / 3f);
            float x = centerX + (i - 1) * spacing;
            // Screen y grows downward, so a positive sine lifts the balloon: at phase 0.25 the
            // first balloon has sine 1 and sits 12 dp above the centre.
            float y = centerY - (float) Math.sin(angle) * floatHeight;
            // The oval is 1.2 times taller than it is wide: 28 dp by 33.6 dp at the default sizes.
            balloonRect.set(x - balloonRadius, y - balloonRadius * 1.2f, x + balloonRadius, y + balloonRadius * 1.2f);
            balloonPaint.setColor(colors[i]);
            canvas.drawOval(balloonRect, balloonPaint);
            // The string hangs from the oval's bottom and is two radii (28 dp) long.
            canvas.drawLine(x, balloonRect.bottom, x, balloonRect.bottom + balloonRadius * 2f, stringPaint);
        }
    }
}
