package com.prilanor.fancykey.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so it can be swiped sideways off the screen, which finishes the
 * activity. attachToActivity moves the window's content into this layout.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Edge flags, as in ViewDragHelper. */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    /** The swipe must start at a tracked edge. */
    public static final int SWIPE_MODE_EDGE = 0;
    /** The swipe may start anywhere; the tracked edges give the directions it can go. */
    public static final int SWIPE_MODE_FULL = 1;

    /** Released past this share of the width, the content leaves the screen. */
    private static final float FINISH_THRESHOLD = 0.3f;
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private SwipeListener swipeListener;
    private int edgeFlags = EDGE_LEFT;
    private int swipeMode = SWIPE_MODE_EDGE;
    private int scrimColor = DEFAULT_SCRIM_COLOR;
    private Drawable shadowLeft;
    private Drawable shadowRight;
    private final int shadowWidth;
    private int contentLeft;
    private float swipePercent;
    private boolean finished;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
        shadowWidth = (int) (8 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * EDGE_LEFT lets the content be dragged to the right, EDGE_RIGHT to the left.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /**
     * Colour laid over the uncovered area, fading out as the content leaves.
     */
    public void setScrimColor(int color) {
        this.scrimColor = color;
        invalidate();
    }

    /**
     * Drawable shown beside the moving content edge for the given edge flag(s).
     */
    public void setShadow(Drawable shadow, int edgeFlag) {
        if ((edgeFlag & EDGE_LEFT) != 0) {
            shadowLeft = shadow;
        }
        if ((edgeFlag & EDGE_RIGHT) != 0) {
            shadowRight = shadow;
        }
        invalidate();
    }

    /**
     * Moves the activity's window content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (contentView == null || finished) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of pointers in multi-touch; the event is then left
            // to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null || finished) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass during a swipe keeps the content where the finger put it.
        if (contentView != null && contentLeft != 0) {
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && contentLeft != 0) {
            drawScrim(canvas, child);
            drawShadow(canvas, child);
        }
        return result;
    }

    private void drawScrim(Canvas canvas, View child) {
        int baseAlpha = Color.alpha(scrimColor);
        int alpha = (int) (baseAlpha * (1 - swipePercent));
        if (alpha <= 0) {
            return;
        }
        int color = (alpha << 24) | (scrimColor & 0x00FFFFFF);
        canvas.save();
        if (child.getLeft() > 0) {
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
        } else {
            canvas.clipRect(child.getRight(), 0, getWidth(), getHeight());
        }
        canvas.drawColor(color);
        canvas.restore();
    }

    private void drawShadow(Canvas canvas, View child) {
        if (child.getLeft() > 0 && shadowLeft != null) {
            shadowLeft.setBounds(child.getLeft() - shadowWidth, child.getTop(), child.getLeft(), child.getBottom());
            shadowLeft.draw(canvas);
        } else if (child.getLeft() < 0 && shadowRight != null) {
            shadowRight.setBounds(child.getRight(), child.getTop(), child.getRight() + shadowWidth, child.getBottom());
            shadowRight.draw(canvas);
        }
    }

    private void finishSwipe() {
        if (finished) {
            return;
        }
        finished = true;
        if (swipeListener != null) {
            swipeListener.onSwipeFinish();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != contentView) {
                return false;
            }
            return swipeMode == SWIPE_MODE_FULL || dragHelper.isEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (edgeFlags & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = (edgeFlags & EDGE_RIGHT) != 0 ? -getWidth() : 0;
            int max = (edgeFlags & EDGE_LEFT) != 0 ? getWidth() : 0;
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            swipePercent = getWidth() == 0 ? 0 : Math.abs((float) left) / getWidth();
            if (swipeListener != null) {
                swipeListener.onSwipe(left >= 0 ? EDGE_LEFT : EDGE_RIGHT, swipePercent);
            }
            invalidate();
            if (swipePercent >= 1f) {
                finishSwipe();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int finalLeft = 0;
            // A fling in the swipe direction, or a drag past the threshold, completes the swipe.
            if (contentLeft > 0 && (xvel > 0 || swipePercent > FINISH_THRESHOLD)) {
                finalLeft = width;
            } else if (contentLeft < 0 && (xvel < 0 || swipePercent > FINISH_THRESHOLD)) {
                finalLeft = -width;
            }
            dragHelper.settleCapturedViewAt(finalLeft, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (swipeListener != null) {
                swipeListener.onSwipeStateChange(state);
            }
        }
    }

    /**
     * Follows a swipe: the drag state (ViewDragHelper's STATE_*), the edge and share of the
     * width moved, and the end of a completed swipe, just before the activity finishes.
     */
    public interface SwipeListener {
        void onSwipeStateChange(int state);

        void onSwipe(int edge, float percent);

        void onSwipeFinish();
    }
}
