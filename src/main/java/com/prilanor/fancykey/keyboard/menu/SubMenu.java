/*
 * Paints a background rectangle and stacks the exchange, triangle and fullscreen icons in equal
 * thirds of the view's height. Every draw recomputes icon bounds and derives touch rectangles
 * padded by 10dp; an ACTION_DOWN inside one of them triggers an action. The top icon restores full
 * screen width, the middle one narrows the keyboard by this view's width, and the bottom one
 * collapses the parent InputView. Each action then broadcasts, persists and notifies through
 * KeyboardResizer. Theme handling samples a background color from the theme bitmap and tints all
 * icons with the theme text color.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.SystemUtils;

/**
 * Vertical strip of three icons that change the keyboard's size and position.
 */
public class SubMenu extends View implements ThemeCallback {
    // Colors
    private Paint paint;
    /**
     * Used when the theme background is not a bitmap. Because it is only overwritten by a
     * successful sample, a later non-bitmap theme keeps the last sampled color.
     */
    private int backgroundColor = Color.BLACK;
    private int textColor = Color.WHITE;

    // Icons
    private BitmapDrawable exchangeIcon;
    private BitmapDrawable triangleLeftIcon;
    private BitmapDrawable triangleRightIcon;
    private BitmapDrawable fullscreenIcon;

    /**
     * 1 shows the left triangle and any other value shows the right one. dockToSide uses this
     * view's width as its third argument only when the value is exactly 2.
     */
    private int layoutMode = 1;

    // For detecting touch on different areas
    private Rect exchangeBounds = new Rect();
    private Rect fullscreenBounds = new Rect();
    private Rect triangleBounds = new Rect();

    private KeyboardResizer resizer;
    private DisplayMetrics displayMetrics;

    private InputView inputView;

    public SubMenu(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SubMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SubMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubMenu,
                                                          defStyleAttr, 0);
            try {
                // Reads the first attribute of the SubMenu styleable, with 1 as the default.
                layoutMode = a.getInt(0, 1);
            } finally {
                a.recycle();
            }
        }

        Resources res = getResources();
        Bitmap exchangeBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exchange);
        Bitmap triangleLeftBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_triangle_left);
        // The right-pointing triangle is the left bitmap rotated 180 degrees, so only one resource
        // is needed.
        Bitmap triangleRightBitmap = BitmapUtils.rotateBitmapOnCanvas(triangleLeftBitmap, 180);
        Bitmap fullscreenBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_fullscreen);

        // Wrapping the bitmaps in BitmapDrawables gives the icons bounds and color filters for
        // theming and layout.
        exchangeIcon = new BitmapDrawable(getResources(), exchangeBitmap);
        triangleLeftIcon = new BitmapDrawable(getResources(), triangleLeftBitmap);
        triangleRightIcon = new BitmapDrawable(getResources(), triangleRightBitmap);
        fullscreenIcon = new BitmapDrawable(getResources(), fullscreenBitmap);

        displayMetrics = getContext().getResources().getDisplayMetrics();
        resizer = KeyboardResizer.getInstance();

        paint = new Paint();
        paint.setAntiAlias(true);

        // Applies the theme colors to the icons
        onComplete();
    }

    /*
     * Theme callback methods
     */
    @Override
    public void onComplete() {
        // Any exception is logged to Crashlytics and swallowed. Steps that ran before the failure
        // stay applied.
        try {
            Theme theme = ThemeManager.getInstance().getTheme(getContext());

            Drawable background = theme.getBackground();
            if (background instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) background;
                Bitmap bm = bd.getBitmap();

                // Sample a pixel near the top-right corner of the background
                if (bm != null && bm.getWidth() > 10) {
                    // Samples the pixel 10px in from the right and 10px down, e.g. (710, 10) on a
                    // 720px-wide bitmap. Bitmaps 10px wide or narrower keep the previous color.
                    backgroundColor = bm.getPixel(bm.getWidth() - 10, 10);
                }
            }
            paint.setColor(backgroundColor);

            textColor = theme.getColor("Text_Color_Key");
            // MULTIPLY scales each icon pixel by textColor: white areas take the text color and
            // black areas stay black.
            exchangeIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            triangleLeftIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            triangleRightIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            fullscreenIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /*
     * Draw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawIcons(canvas);
        // Touch rectangles come from the bounds drawIcons just set, so they follow size changes.
        // Before the first draw they are empty and contains() rejects every point.
        updateTouchAreas();
    }

    public void setParent(InputView inputView) {
        this.inputView = inputView;
    }

    private void drawIcons(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // The exchange icon's width is used to center all three icons, horizontally and within
        // each third.
        float iconSize = exchangeIcon.getIntrinsicWidth();
        // getHeight() / 3 is integer division. Example: height 300, width 80, iconSize 60 gives
        // yOffset (100 - 60) * 0.5 = 20, icons at y 20, 120 and 220, and x (80 - 60) * 0.5 = 10.
        float yOffset = (getHeight() / 3 - iconSize) * 0.5f;
        layoutDrawable(exchangeIcon, (int) ((width - iconSize) * 0.5f), (int) yOffset);
        layoutDrawable(fullscreenIcon, (int) ((width - iconSize) * 0.5f),
                       (int) (height * 2.0f / 3.0f + yOffset));
        // Only the triangle for the current mode is laid out and drawn. The other keeps whatever
        // bounds it had.
        if (layoutMode == 1) {
            layoutDrawable(triangleLeftIcon, (int) ((width - iconSize) * 0.5f),
                           (int) (height / 3.0f + yOffset));
            triangleLeftIcon.draw(canvas);
        } else {
            layoutDrawable(triangleRightIcon, (int) ((width - iconSize) * 0.5f),
                           (int) (height / 3.0f + yOffset));
            triangleRightIcon.draw(canvas);
        }
        exchangeIcon.draw(canvas);
        fullscreenIcon.draw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    private void layoutDrawable(Drawable drawable, int left, int top) {
        if (drawable != null) {
            // Icons are placed at their intrinsic size, without any scaling to the view.
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(),
                               top + drawable.getIntrinsicHeight()
                              );
        }
    }

    /**
     * Pads each drawn icon's bounds by 10dp on every side. Example: at 3x density the slop is
     * 30px, so bounds (10, 20, 70, 80) become (-20, -10, 100, 110). Padded areas of neighbouring
     * icons can overlap, and handleTouch's check order decides which one wins.
     */
    public void updateTouchAreas() {
        int touchSlop = SystemUtils.dpToPx(10.0F);

        Rect exchangeBounds = exchangeIcon.getBounds();
        this.exchangeBounds
        .set(exchangeBounds.left - touchSlop, exchangeBounds.top - touchSlop,
             exchangeBounds.right + touchSlop, exchangeBounds.bottom + touchSlop);

        Rect triangleBounds = layoutMode == 1 ? triangleLeftIcon.getBounds()
                              : triangleRightIcon.getBounds();

        this.triangleBounds.set(triangleBounds.left - touchSlop, triangleBounds.top - touchSlop,
                                triangleBounds.right + touchSlop, triangleBounds.bottom + touchSlop);

        Rect fullscreenBounds = fullscreenIcon.getBounds();
        this.fullscreenBounds.set(fullscreenBounds.left - touchSlop, fullscreenBounds.top -
                                  touchSlop,
                                  fullscreenBounds.right + touchSlop, fullscreenBounds.bottom + touchSlop);
    }

    /*
     * Touch event handling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the gesture is not consumed here.
        if (!isEnabled())
            return false;
        // Acts on ACTION_DOWN rather than on release. Returning true consumes the rest of the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            handleTouch(x, y);
        }
        return true;
    }

    /**
     * Handles touch on any one of the icons
     */
    private void handleTouch(int x, int y) {
        // When padded areas overlap, the exchange icon is checked first, then fullscreen, then the
        // triangle.
        if (exchangeBounds.contains(x, y)) {
            expandToFullWidth();
        } else if (fullscreenBounds.contains(x, y)) {
            collapseInputView();
        } else if (triangleBounds.contains(x, y)) {
            dockToSide();
        }
    }

    private void collapseInputView() {
        // Without a parent set by setParent, the tap does nothing and nothing is broadcast.
        if (inputView != null) {
            inputView.collapse();
            broadcastMetricChange();
        }
    }

    private void dockToSide() {
        // Example: on a 1080px screen with this view 120px wide, the first argument is 960. The
        // third is 120 in mode 2 and 0 otherwise. The input method height is passed unchanged.
        int triangleCentered = getWidth();
        Metric metric = resizer.getMetric();
        resizer.updateMetric(
            displayMetrics.widthPixels - triangleCentered,
            metric.getInputMethodHeight(),
            layoutMode == 2 ? triangleCentered : 0.0f,
            0.0f
        );
        broadcastMetricChange();
    }

    private void expandToFullWidth() {
        // Passes the full screen width, the current input method height and zeros for the last two
        // arguments.
        Metric metric = resizer.getMetric();
        resizer.updateMetric(
            displayMetrics.widthPixels,
            metric.getInputMethodHeight(),
            0.0f,
            0.0f
        );
        broadcastMetricChange();
    }

    /**
     * Save and broadcast new metric, thus receivers can update their UI and representations.
     */
    private void broadcastMetricChange() {
        // The intent carries the resizer's current Metric. The same metric is then persisted and
        // pushed to the resizer's listeners before this view redraws.
        Intent rsIntent = new Intent("action.updateMetric");
        rsIntent.putExtra("Metric", resizer.getMetric());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rsIntent);
        resizer.persistMetric();
        resizer.notifyListeners();
        this.invalidate();
    }

}
