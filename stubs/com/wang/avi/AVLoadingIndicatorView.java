// Stand-in for the AVLoadingIndicatorView library (com.wang.avi, not served by the registry):
// an indeterminate loading view drawing three pulsing dots. Reads the app attributes
// indicatorName / indicatorColor (declared in res/values/attrs_avi.xml).
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {
    private static final String DEFAULT_INDICATOR = "BallPulseIndicator";
    private static final long CYCLE_MS = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Style named by indicatorName; every style is drawn as pulsing dots here. */
    private String indicatorName = DEFAULT_INDICATOR;
    private ValueAnimator animator;
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        int nameAttr = context.getResources().getIdentifier("indicatorName", "attr", context.getPackageName());
        int colorAttr = context.getResources().getIdentifier("indicatorColor", "attr", context.getPackageName());
        if (attrs != null && nameAttr != 0 && colorAttr != 0) {
            // obtainStyledAttributes wants the ids in ascending order.
            boolean nameFirst = nameAttr < colorAttr;
            int[] ids = nameFirst ? new int[]{nameAttr, colorAttr} : new int[]{colorAttr, nameAttr};
            TypedArray a = context.obtainStyledAttributes(attrs, ids, defStyleAttr, 0);
            String name = a.getString(nameFirst ? 0 : 1);
            if (name != null) {
                indicatorName = name;
            }
            paint.setColor(a.getColor(nameFirst ? 1 : 0, Color.WHITE));
            a.recycle();
        }
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shows at once here, while the library's show() waits a short delay and its hide() keeps a
     * shown view up for a minimum time, so that a brief load does not flash the indicator.
     */
    public void show() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(300).start();
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always asks for a 48 dp square here, while the library sizes the view from its minWidth,
        // maxWidth, minHeight and maxHeight attributes, which this constructor does not read.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(CYCLE_MS);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        phase = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        } else {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = 4;
        float radius = Math.max(0f, (Math.min(w, h) - spacing * 2) / 6);
        float cy = getPaddingTop() + h / 2f;
        float x = getPaddingLeft() + w / 2f - radius * 2 - spacing;
        for (int i = 0; i < 3; i++) {
            // Each dot shrinks and grows once per cycle, a third of a cycle after the one before it.
            float t = (phase + 1f - i / 3f) % 1f;
            float scale = 0.3f + 0.7f * Math.abs(1f - 2f * t);
            canvas.drawCircle(x + i * (radius * 2 + spacing), cy, radius * scale, paint);
        }
    }
}
