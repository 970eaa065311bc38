package com.taltevel.ads.formats;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A frame that sweeps a light band across its children from left to right while its shimmer
 * animation runs. Each sweep takes the duration and is followed by the repeat delay.
 */
public class VShimmerLayout extends FrameLayout {
    private static final int HIGHLIGHT = 0x4DFFFFFF;

    private int duration = 1000;
    private int repeatDelay = 0;
    private ValueAnimator animator;
    private float sweep;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VShimmerLayout(Context context) {
        this(context, null);
    }

    public VShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Length of one sweep in ms; a running animation restarts with it. */
    public void setDuration(int duration) {
        this.duration = duration;
        restartIfRunning();
    }

    /** Pause in ms between two sweeps; a running animation restarts with it. */
    public void setRepeatDelay(int repeatDelay) {
        this.repeatDelay = repeatDelay;
        restartIfRunning();
    }

    /** Starts sweeping; does nothing while already running. */
    public void startShimmerAnimation() {
        if (animator != null) {
            return;
        }
        final float cycle = (float) (duration + repeatDelay) / duration;
        animator = ValueAnimator.ofFloat(0f, cycle);
        animator.setDuration(duration + repeatDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    private void restartIfRunning() {
        if (animator != null) {
            stopShimmerAnimation();
            startShimmerAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        // Past 1 the band has left the view and the repeat delay is running.
        if (animator == null || width == 0 || sweep > 1f) {
            return;
        }
        float left = -width + 2 * width * sweep;
        paint.setShader(new LinearGradient(left, 0, left + width, 0,
                new int[]{0, HIGHLIGHT, 0}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, getHeight(), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }
}
