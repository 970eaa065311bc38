/*
 * Lets the user move and resize the keyboard area by dragging the edges of a window drawn over a
 * dimmed rectangle. The window's coordinates live in the static Edge constants, which the
 * ResizeHandle helpers also read and write. A touch is matched to a handle, first by
 * HandleDetector against the edges and then by the bounds of the action icons. Each move passes
 * the snapped point to that handle's updateCropWindow. On release the handle's onAfterCropWindow
 * runs, CropListener gets the result and initialRect is overwritten. attach supplies the
 * rectangles that drawing, touches and KeyboardResizer callbacks rely on, and detach unregisters
 * from KeyboardResizer.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.util.BitmapUtils;

/**
 * View that lets the user move and resize the keyboard area.
 */
public class CropView extends View implements KeyboardResizer.ResizeListener {
    /**
     * Set on ACTION_DOWN and null when nothing was hit; moveHandle and finishTouch act only while
     * it is non-null, and finishTouch clears it.
     */
    private ResizeHandle pressedHandle;

    /**
     * May be null; every call on it is guarded.
     */
    private CropListener listener;
    /**
     * widthPixels is the screen's right boundary for snapping, and it decides which exchange icon
     * findHandleAt tests.
     */
    private DisplayMetrics displayMetrics;
    /**
     * The same Rect object passed to attach, not a copy, so the writes in onMetricChanged and
     * finishTouch are visible to the caller; it is also the area the overlay dims.
     */
    private Rect initialRect;


    private boolean initialized;

    /**
     * resizeBitmap is the center icon, leftRightBitmap marks the side edges, and upDownBitmap is
     * its 90° rotation for the top edge.
     */
    private Bitmap resizeBitmap;
    private Bitmap leftRightBitmap;
    private Bitmap upDownBitmap;
    private float labelOffset;
    private float insetOffset;
    /**
     * A touch within this distance of an edge line counts as grabbing that edge.
     */
    private float touchRadius;
    private float handleSize;
    /**
     * Passed as the last argument to every updateCropWindow call.
     */
    private float handleGap;
    private float minSize;
    // Width of the side gap that a one-handed keyboard leaves: one icon with touch room around it.
    private float firstEdge;

        /**
         * guidePaint draws the dashed crop border, and overlayPaint fills initialRect.
         */
        private Paint guidePaint;
    private Paint bitmapPaint;
    private Paint overlayPaint;
    private Paint borderPaint;


    /**
     * Offset between the touch point and the dragged edge.
     */
    private Pair<Float, Float> touchOffset;

    // These fields (excluding fixedAspect) are used only when fixedAspect is true.
    private boolean fixedAspect;

    /**
     * Both are set to 1 in the constructor, giving a 1:1 ratio.
     */
    private int aspectX;
    private int aspectY;

    // Width to height ratio used when fixedAspect is true.
    private float aspectRatio;

    /**
     * Limits the handle adjustments and is the origin for the relative offsets reported in
     * finishTouch.
     */
    private Rect bitmapRect;
    /** Bounds of the center resize icon. **/
    private Rect handleRect = new Rect();

    /**
     * Loads paints, sizes and icons first; fixedAspect starts false, so the aspect fields matter
     * only if it is switched on.
     */
    public CropView(Context context) {
        super(context);
        initResources(context);
        this.fixedAspect = false;

        // These are only used if fixedAspect is true.
        this.aspectX = 1;
        this.aspectY = 1;
        // 1 / 1 gives a ratio of 1.0.
        this.aspectRatio = (float) aspectX / aspectY;

        initialized = false;
    }

        /**
         * Each size change rebuilds the edges from bitmapRect; in free mode with initialRect set
         * they return to initialRect, which finishTouch keeps in step with the last release.
         */
        @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            updateEdges(bitmapRect);
    }

    private BitmapDrawable fillDrawable;
    private BitmapDrawable exchangeDrawable;
    private BitmapDrawable fullscreenDrawable;
    private BitmapDrawable mirrorDrawable;

    // 初始化图片资源
    private void initResources(Context context) {
        Resources resources = context.getResources();
        // All sizes below are dp values turned into pixels with this density.
        float density = resources.getDisplayMetrics().density;

        this.guidePaint = PaintFactory.createGuidePaint(density);
        this.overlayPaint = PaintFactory.createOverlayPaint();
        this.borderPaint = PaintFactory.createBorderPaint(density);
        bitmapPaint = PaintFactory.createBitmapPaint();
        // At density 2, touchRadius and handleSize are both 48px and handleGap is 20px.
        this.touchRadius = 24f * density;
        this.handleGap = 10f * density;
        this.handleSize = 24f*density;
        // HANDLE_INSET is 0.5 and HANDLE_OFFSET is 1.5, so at density 2 these come to 1px and 3px.
        this.insetOffset = HANDLE_INSET * density;
        this.labelOffset = HANDLE_OFFSET * density;
        this.minSize = 20f * density;
        // 24dp + 2 × 24dp = 72dp; at density 2 that is 144px, the smallest non-zero gap moveHandle
        // allows beside the keyboard.
        this.firstEdge = handleSize + 2 * touchRadius;
        resizeBitmap = BitmapFactory.decodeResource(resources, R.drawable.resize_restore);
        leftRightBitmap = BitmapFactory.decodeResource(resources, R.drawable.resize_leftright);
        upDownBitmap = BitmapUtils.rotateBitmapOnCanvas(leftRightBitmap, 90);
        Bitmap fillBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_exchange);
        Bitmap exchangeBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_triangle_left);
        // The 180° turn of the exchange icon; findHandleAt tests it instead of the exchange icon
        // when the left edge is not past 0.
        Bitmap mirrorBitmap = BitmapUtils.rotateBitmapOnCanvas(exchangeBitmap, 180);
        Bitmap fullscreenBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_fullscreen);
        fillDrawable = new BitmapDrawable(getResources(), fillBitmap);
        // MULTIPLY tints each icon with HANDLE_COLOR.
        fillDrawable.setColorFilter(HANDLE_COLOR, PorterDuff.Mode.MULTIPLY);
        exchangeDrawable = new BitmapDrawable(getResources(), exchangeBitmap);
        exchangeDrawable.setColorFilter(HANDLE_COLOR, PorterDuff.Mode.MULTIPLY);
        mirrorDrawable = new BitmapDrawable(getResources(), mirrorBitmap);
        mirrorDrawable.setColorFilter(HANDLE_COLOR, PorterDuff.Mode.MULTIPLY);
        fullscreenDrawable = new BitmapDrawable(getResources(), fullscreenBitmap);
        fullscreenDrawable.setColorFilter(HANDLE_COLOR, PorterDuff.Mode.MULTIPLY);
        displayMetrics = getContext().getResources().getDisplayMetrics();
    }


    /**
     * Sets the crop edges from the given bounds, the initial rect, or a 10% inset of the bounds.
     */
    private void updateEdges(Rect rect) {
        if (!initialized) {
            initialized = true;
        }
        // In fixed-aspect mode, whichever side of rect is relatively too long is shortened, and
        // the window is centered on the view rather than on rect.
        if (fixedAspect) {
            if (CropMath.getAspectRatio(rect) > aspectRatio) {
                Edge.TOP.setCoordinate(rect.top);
                Edge.BOTTOM.setCoordinate(rect.bottom);

                // Center the crop window horizontally, at least 40 wide.
                float centerX = getWidth() / 2f;
                // The width comes from the full rect height through CropMath.scaleDelta and is
                // floored at 40.
                float cropWidth =
                        Math.max(40f, CropMath.scaleDelta(Edge.TOP.getCoordinate(),Edge.BOTTOM.getCoordinate(), aspectRatio));
                // Equality holds after the floor applies; for example, a height of 200 gives
                // aspectRatio = 40 / 200 = 0.2, so later drags keep the clamped shape.
                if (cropWidth == 40f) {
                    // When clamped to the minimum, recompute the aspect ratio to match.
                    aspectRatio = 40f / (Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate());
                }
                float halfCropWidth = cropWidth / 2f;
                // Centered on the view's midpoint, which can differ from the midpoint of rect.
                Edge.LEFT.setCoordinate(centerX - halfCropWidth);
                Edge.RIGHT.setCoordinate(centerX + halfCropWidth);
            } else {
                Edge.LEFT.setCoordinate(rect.left);
                Edge.RIGHT.setCoordinate(rect.right);

                // Center the crop window vertically, at least 40 high.
                float centerY = getHeight() / 2f;
                // Mirror case: the full width is kept and CropMath.divideDelta derives the height,
                // floored at 40.
                float cropHeight =
                        Math.max(40f, CropMath.divideDelta(Edge.LEFT.getCoordinate(),Edge.RIGHT.getCoordinate(), aspectRatio));
                if (cropHeight == 40f) {
                    // When clamped to the minimum, recompute the aspect ratio to match.
                    aspectRatio = (Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) / 40f;
                }
                float halfCropHeight = cropHeight / 2f;
                Edge.TOP.setCoordinate(centerY - halfCropHeight);
                Edge.BOTTOM.setCoordinate(centerY + halfCropHeight);
            }
        } else {
            // Free mode prefers initialRect, which attach assigns before it calls setBitmapRect.
            if (initialRect != null) {
                Edge.LEFT.setCoordinate(initialRect.left);
                Edge.TOP.setCoordinate(initialRect.top);
                Edge.RIGHT.setCoordinate(initialRect.right);
                Edge.BOTTOM.setCoordinate(initialRect.bottom);
            }else {
                // In free mode, initialize the crop rectangle as 80% of the image rectangle.
                float insetX = rect.width() * 0.1f;
                float insetY = rect.height() * 0.1f;
                Edge.LEFT.setCoordinate(rect.left + insetX);
                Edge.TOP.setCoordinate(rect.top + insetY);
                Edge.RIGHT.setCoordinate(rect.right - insetX);
                Edge.BOTTOM.setCoordinate(rect.bottom - insetY);
            }
        }
    }

    /*
    描绘线条
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay goes first so the border and icons paint on top of it.
        super.onDraw(canvas);
        drawOverlay(canvas);
        drawBorder(canvas);
        drawHandles(canvas);
    }

    /**
     * Draw the border of the crop rectangle.
     */
    private void drawBorder(Canvas canvas) {
        canvas.drawRect(Edge.LEFT.getCoordinate(),Edge.TOP.getCoordinate(),Edge.RIGHT.getCoordinate(),Edge.BOTTOM.getCoordinate(), guidePaint );
    }
    /**
     * Draw Overlay view
     */
    private void drawOverlay(Canvas canvas) {
        // Dims initialRect, which is updated only on release or on a KeyboardResizer callback, so
        // during a drag it lags the dashed border.
        canvas.drawRect(initialRect, overlayPaint);
    }

    /**
     * Draw the drag handles for standard cropping mode.
     */
    private void drawHandles(Canvas canvas) {
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();
        float centerX = (left + right) / 2;
        float centerY = (bottom + top) /2;
        // The center icon is square with a side of one twelfth of the window width; a width of
        // 1080 gives a half side of 45 and a 90px icon.
        float halfWidth = (right - left) / 12f / 2f;
        // Side and top icons are handleSize squares centered on the edge lines; the bottom edge
        // has no icon.
        float halfLabelMargin = handleSize/2f;
        // handleRect is a reused field, so the center icon needs no new Rect per frame.
        handleRect.set((int)(centerX-halfWidth),(int)(centerY-halfWidth),(int)(centerX+halfWidth),(int)(centerY+halfWidth));
        canvas.drawBitmap(resizeBitmap, null, handleRect, bitmapPaint);

        canvas.drawBitmap(leftRightBitmap, null, new Rect(
                (int)(left-halfLabelMargin), (int)(centerY-halfLabelMargin),
                (int)(left+halfLabelMargin), (int)(centerY+halfLabelMargin)), bitmapPaint);
        canvas.drawBitmap(leftRightBitmap, null, new Rect(
                (int)(right-halfLabelMargin), (int)(centerY-halfLabelMargin),
                (int)(right+halfLabelMargin), (int)(centerY+halfLabelMargin)), bitmapPaint);
        canvas.drawBitmap(upDownBitmap, null, new Rect(
                (int)(centerX-halfLabelMargin), (int)(top-halfLabelMargin),
                (int)(centerX+halfLabelMargin), (int)(top+halfLabelMargin)), bitmapPaint);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views consume nothing, so touches fall through to the views beneath.
        if (!isEnabled()) {
            return false;
        }
        boolean res = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If this returns false, Android delivers no more events of the gesture to this
                // view.
                res = onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On Android: If the parent view initializes touch interaction, it will send
                // ACTION_CANCEL to the child.
                getParent().requestDisallowInterceptTouchEvent(false);
                finishTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX(), event.getY());
                // Asked on every move so a scrolling parent cannot take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                // Other actions, such as extra-pointer events, are reported as unhandled.
                res = false;
                break;
        }
        return res;
    }

    /**
     * 按照resizer回调更新位置
     */
    @Override
    public void onMetricChanged(Metric metric) {
        // Left and right come from the metric's x position and width, while top is measured up
        // from initialRect.bottom; bottom keeps its current value.
        Edge.LEFT.setCoordinate(metric.getPositionX());
        Edge.RIGHT.setCoordinate(metric.getPositionX()+metric.getKeyboardWidth());
        // initialRect.bottom is read before initialRect is overwritten; for example, bottom 1800
        // and height 600 give top 1200.
        Edge.TOP.setCoordinate(initialRect.bottom-metric.getInputMethodHeight());
        float left  =  Edge.LEFT.getCoordinate();
        float top  =  Edge.TOP.getCoordinate();
        float right  =  Edge.RIGHT.getCoordinate();
        float bottom =  Edge.BOTTOM.getCoordinate();
        // Casting to int truncates fractional coordinates.
        initialRect.set((int)left,(int)top,(int)right,(int)bottom);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * All four edges share one minimum size; setBitmapRect then sets the starting edges, and the
     * view registers for resize callbacks, which detach undoes.
     */
    public void attach(Rect bitmapRect, Rect initialRect,float minWidth,float minHeight, CropListener listener) {
        Edge.LEFT.setMinSize(minWidth, minHeight);
        Edge.RIGHT.setMinSize(minWidth, minHeight);
        Edge.TOP.setMinSize(minWidth, minHeight);
        Edge.BOTTOM.setMinSize(minWidth, minHeight);
        this.listener = listener;
        this.initialRect = initialRect;
        // new Rect copies initialRect, so the RESET handle keeps the attach-time top and bottom
        // even as initialRect changes later.
        Rect mRect = new Rect(initialRect);
        // The cast requires RESET's handle to be a FullScreenRectAdjuster.
        FullScreenRectAdjuster fullScreenRectAdjuster = (FullScreenRectAdjuster) ResizeHandle.RESET.getHandle();
        fullScreenRectAdjuster.setRect(mRect);
        setBitmapRect(bitmapRect);
        KeyboardResizer.getInstance().addListener(this);
    }

    public void detach() {
        KeyboardResizer.getInstance().removeListener(this);
    }
    /**
     * The edges are recomputed at once from the new rect.
     */
    public void setBitmapRect(Rect bitmapRect) {
        this.bitmapRect = bitmapRect;
        updateEdges(this.bitmapRect);
    }

    /**
     * Listens for callbacks on cropping events.
     */
    public static interface CropListener {
        /**
         * Reports the window's width and height, its left offset from bitmapRect.left and its
         * distance above bitmapRect.bottom.
         */
        void onCropChanged(float cropWidth, float cropHeight,
                         float relativeLeft, float relativeBottom);

        /**
         * Called when a touch hits no handle, or after the center handle is released.
         */
        void onEmptyTouch();
    }

    /**
     * Handle touch once the touch has started.
     */
    private boolean onTouchDown(float x, float y) {
        // True when the point is vertically within the window but horizontally outside it beyond
        // the side icons; returning false hands the gesture to the views beneath.
        if (isTouchInside(x, y)) {
            return false;
        }

        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();
        //若在原始区域边界
        // Check if the user is on a handle.
        pressedHandle = HandleDetector.findHandle(x, y, left, top, right, bottom, touchRadius);
        if (pressedHandle==null){
            //若在操作按钮区域
            pressedHandle = findHandleAt((int)x,(int)y);
        }
        // An empty touch still returns true and consumes the gesture; with pressedHandle null,
        // moves and release are ignored.
        if (pressedHandle==null&&listener!=null){
            listener.onEmptyTouch();
        }
        // Keeps the grabbed edge from jumping to the finger: with the left edge at 100 and a touch
        // at 120 the offset is -20, so a finger at 220 puts the edge at 200.
        touchOffset = HandleDetector.getHandleDelta(pressedHandle, x, y, left, top, right, bottom);
        invalidate();
        return true;
    }

    /**
     * Checks whether the point lies left or right of the side handles, between top and bottom.
     */
    private boolean isTouchInside(float x, float y) {
        // Half a handle of slack keeps touches on the side icons out of this test; with left 200
        // and handleSize 48, only x < 176 counts.
        boolean leftOrRight = x < Edge.LEFT.getCoordinate() - handleSize / 2f || x > Edge.RIGHT.getCoordinate() + handleSize / 2f;
        // Strict comparisons, so a point exactly on the top or bottom line fails.
        boolean top = y < Edge.BOTTOM.getCoordinate() && y > Edge.TOP.getCoordinate();
        return leftOrRight && top;
    }

    /*
    判断是否在删除，全屏，交换等按钮范围内
     */
        private ResizeHandle findHandleAt(int x, int y) {
            // A left edge past 0 selects the exchange icon, and otherwise a right edge short of
            // the screen width selects the mirror icon; a full-width window matches no icon.
            if (Edge.LEFT.getCoordinate() > 0) {
                if (fillDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.FILL_HORIZONTAL;
                } else if (exchangeDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.EXCHANGE;
                } else if (fullscreenDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.STANDARD;
                }
            } else if (Edge.RIGHT.getCoordinate() < displayMetrics.widthPixels) {
                if (fillDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.FILL_HORIZONTAL;
                } else if (mirrorDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.EXCHANGE;
                } else if (fullscreenDrawable.getBounds().contains(x, y)) {
                    return ResizeHandle.STANDARD;
                }
            }
            // The bounds tested above come from each drawable's getBounds.
            return null;
        }
    /**
     * Finish the touch event.
     */
    private void finishTouch() {
        // Does nothing when the gesture started on no handle.
        if (pressedHandle != null) {
            // The handle's release action runs before the measurements, so the listener sees the
            // edges it leaves.
            pressedHandle.onAfterCropWindow(getContext());
            if (listener != null) {
                float cropWidth = Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();
                float cropHeight = Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate();
                // With bitmapRect (0,0,1080,1800) and edges left 144, bottom 1800, this reports
                // relativeLeft 144 and relativeBottom 0.
                float relativeLeft = Edge.LEFT.getCoordinate() - bitmapRect.left;
                float relativeBottom = bitmapRect.bottom - Edge.BOTTOM.getCoordinate();
                listener.onCropChanged(cropWidth, cropHeight, relativeLeft, relativeBottom);
                  // Cast to int and done only when a listener exists.
                  initialRect.set((int)Edge.LEFT.getCoordinate(), (int)Edge.TOP.getCoordinate(), (int)Edge.RIGHT.getCoordinate(),(int)Edge.BOTTOM.getCoordinate());
            }
            // The STANDARD handle, reached from the center or the fullscreen icon, also triggers
            // onEmptyTouch after the crop report.
            if (pressedHandle==ResizeHandle.STANDARD&&listener!=null){
                listener.onEmptyTouch();
            }
            pressedHandle = null;
            invalidate();
        }
    }

    /**
     * Use the given input to move the crop window.
     */
    private void moveHandle(float x, float y) {
        if (pressedHandle != null) {
            // touchOffset comes from onTouchDown, so adjX and adjY follow the edge rather than the
            // finger.
            float adjX = x + touchOffset.first;
            float adjY = y + touchOffset.second;

            // A left drag pins the right edge to the screen width and lets the left edge be 0 or
            // at least firstEdge, snapping at three fifths of firstEdge. With firstEdge 144 the
            // snap point is 86.4: from 0, adjX 80 stays at 0 and adjX 100 jumps to 144; from 144
            // or more, 90 holds at 144 and 80 snaps to 0.
            if (pressedHandle == ResizeHandle.LEFT) {
                Edge.RIGHT.setCoordinate(displayMetrics.widthPixels);
                float left = Edge.LEFT.getCoordinate();
                if (left == 0) {
                    if (adjX < this.firstEdge * 3 / 5) {
                        Edge.LEFT.setCoordinate(0);
                        adjX = 0;
                    } else {
                        Edge.LEFT.setCoordinate(Math.max(this.firstEdge, adjX));
                        // adjX is replaced by the snapped value so updateCropWindow below sees the
                        // same position.
                        adjX = Edge.LEFT.getCoordinate();
                    }
                } else if (left >= this.firstEdge) {
                    if (adjX > this.firstEdge * 3 / 5) {
                        Edge.LEFT.setCoordinate(Math.max(this.firstEdge, adjX));
                        adjX = Edge.LEFT.getCoordinate();
                    } else {
                        adjX = 0;
                        Edge.LEFT.setCoordinate(0);
                    }
                }
            } else if (pressedHandle == ResizeHandle.RIGHT) {
                // Mirror of the left case: the left edge is pinned to 0 and the right edge is
                // either the screen width or at most width − firstEdge. For width 1080 and
                // firstEdge 144 the snap point is 993.6.
                Edge.LEFT.setCoordinate(0);
                float right = Edge.RIGHT.getCoordinate();
                if (right == displayMetrics.widthPixels) {
                    if (adjX > displayMetrics.widthPixels - this.firstEdge * 3 / 5) {
                        adjX = displayMetrics.widthPixels;
                        Edge.RIGHT.setCoordinate(displayMetrics.widthPixels);
                    } else {
                        Edge.RIGHT.setCoordinate(Math.min(displayMetrics.widthPixels - this.firstEdge, adjX));
                        adjX = Edge.RIGHT.getCoordinate();
                    }
                } else if (right <= displayMetrics.widthPixels - this.firstEdge) {
                    if (adjX < displayMetrics.widthPixels - this.firstEdge * 3 / 5) {
                        Edge.RIGHT.setCoordinate(Math.min(displayMetrics.widthPixels - this.firstEdge, adjX));
                        adjX = Edge.RIGHT.getCoordinate();
                    } else {
                        adjX = displayMetrics.widthPixels;
                        Edge.RIGHT.setCoordinate(displayMetrics.widthPixels);
                    }
                }
            }

            // The aspect overload is used only in fixed-aspect mode; both pass handleGap.
            if (fixedAspect) {
                pressedHandle.updateCropWindow(adjX, adjY, aspectRatio, bitmapRect, handleGap);
            } else {
                pressedHandle.updateCropWindow(adjX, adjY, bitmapRect, handleGap);
            }
            invalidate();
        }
    }


    /**
     * Factory for generating the various non-static paints.
     */
    private static class PaintFactory {

        /**
         * Creates and returns the dashed Paint for the border of the crop window.
         */
        private static Paint createGuidePaint(float density) {
            // A 1dp stroke dashed as 3dp on and 3dp off.
            Paint guidePaint = new Paint();
            guidePaint.setColor(-1426063361);
            guidePaint.setAntiAlias(true);
            guidePaint.setStrokeWidth(1f * density);
            guidePaint.setStyle(Paint.Style.STROKE);
            float dashGap = 3f * density;
            float dashLength = 3f * density;
            PathEffect effect = new DashPathEffect(new float[]{dashLength, dashGap}, 0);
            guidePaint.setPathEffect(effect);

            return guidePaint;
        }

        /**
         * Creates and returns the Paint for the overlay area.
         *
         * @return the paint defined above.
         */
            private static Paint createOverlayPaint() {
                // Uses the default fill style, so the overlay rectangle is painted solid.
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor(-1342177280);
                return backgroundPaint;
            }

        private static Paint createBorderPaint(float density) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(-1);
            // A 2dp solid stroke.
            borderPaint.setStrokeWidth(2 * density);
            borderPaint.setStyle(Paint.Style.STROKE);
            return borderPaint;
        }

        private static Paint createBitmapPaint() {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            // Bitmap filtering smooths the icons, which drawBitmap scales into their target rects.
            bitmapPaint.setFilterBitmap(true);
            return bitmapPaint;
        }

        private static float getLargeUnit() {
            return 2f;
        }

        private static float getSmallUnit() {
            return 1f;
        }
    }


    private final static float LARGE_UNIT = PaintFactory.getLargeUnit();
    private final static float SMALL_UNIT = PaintFactory.getSmallUnit();
    /**
     * (2 / 2) − (1 / 2) = 0.5.
     */
    private final static float HANDLE_INSET = LARGE_UNIT / 2f -
            SMALL_UNIT / 2f;
    /**
     * (2 / 2) + 0.5 = 1.5.
     */
    private final static float HANDLE_OFFSET = LARGE_UNIT / 2f +
            HANDLE_INSET;
    /**
     * Parsed once and multiplied into each action icon in initResources.
     */
    private final static int HANDLE_COLOR = Color.parseColor("#40A9F8");
}
