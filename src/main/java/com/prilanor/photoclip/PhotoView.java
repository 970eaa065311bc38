package com.prilanor.photoclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view for clipping a photo: the picture can be dragged and pinch-zoomed behind a clip
 * window that leaves clipHeight pixels masked at the top and at the bottom of the view. The
 * scale type set by the caller gives the starting placement; a double tap returns to it.
 * getVisibleRectangleBitmap renders what the view shows, at view size, for cutting out the
 * clip window.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private ScaleType startScaleType;
    private int clipHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        if (startScaleType == null) {
            startScaleType = ScaleType.CENTER_INSIDE;
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                userMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Height of the masked band at the top and at the bottom of the view. The picture is kept
     * over the window between them wherever it is large enough to cover it.
     */
    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
        applyMatrix();
    }

    public int getClipHeight() {
        return clipHeight;
    }

    /**
     * Only CENTER, CENTER_CROP, CENTER_INSIDE and FIT_* are meaningful: they give the starting
     * placement, from which the user then zooms and drags.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor may call this before the fields here are set up.
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        startScaleType = scaleType;
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return startScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * What the view shows, as a bitmap of the view's size; the masked bands are not drawn.
     * Returns null before layout or without a picture.
     */
    public Bitmap getVisibleRectangleBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(drawMatrix);
        drawable.draw(canvas);
        return bitmap;
    }

    private void zoom(float factor, float focusX, float focusY) {
        float current = currentScale();
        float base = baseScale();
        // Zooming stays between the starting size and MAX_ZOOM times it.
        float target = Math.max(base, Math.min(base * MAX_ZOOM, current * factor));
        factor = target / current;
        userMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private float baseScale() {
        float[] values = new float[9];
        baseMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        baseMatrix.reset();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float scale;
        switch (startScaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(viewWidth / dw, viewHeight / dh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(viewWidth / dw, viewHeight / dh));
                break;
            default:
                scale = Math.min(viewWidth / dw, viewHeight / dh);
                break;
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        applyMatrix();
    }

    /**
     * Combines the starting placement with the user's zoom and drag, then keeps the picture
     * over the clip window: along each axis, a picture larger than the window may not leave a
     * gap inside it, and a smaller one stays centred on it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(imageRect);
            float windowTop = Math.min(clipHeight, getHeight() / 2f);
            float windowBottom = getHeight() - windowTop;
            float dx = correction(imageRect.left, imageRect.right, 0, getWidth());
            float dy = correction(imageRect.top, imageRect.bottom, windowTop, windowBottom);
            if (dx != 0 || dy != 0) {
                userMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, float windowStart, float windowEnd) {
        float size = end - start;
        float window = windowEnd - windowStart;
        if (size <= window) {
            return windowStart + (window - size) / 2f - start;
        }
        if (start > windowStart) {
            return windowStart - start;
        }
        if (end < windowEnd) {
            return windowEnd - end;
        }
        return 0f;
    }
}
