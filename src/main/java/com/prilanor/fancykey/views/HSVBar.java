/*
 * A horizontal slider whose bar is a gradient from a base color at full brightness to black, with
 * a round thumb whose position sets brightness, which callers treat as opacity. A touch clamps the
 * thumb to the bar, recolors it, and notifies an optional ColorPicker and an optional position
 * listener. It also drives a full-screen indicator dialog, and a Handler grows the thumb radii on
 * press and shrinks them back on release. setOpacity places the thumb at once when the view is
 * shown; otherwise it stores the value for onLayout to apply once the width is known. The left end
 * of the thumb range means brightness 1 and the right end means 0.
 */
package com.prilanor.fancykey.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.listener.OnPositionChangeListener;

import java.lang.ref.WeakReference;

/**
 * View for selecting the opacity.
 */
public class HSVBar extends View {

    private Paint mPaint;
    /**
     * Hue and saturation from the last updateColor, with brightness forced to 1. It is the light
     * end of the gradient.
     */
    private int mBaseColor = 0xFFFFFFFF;
    /**
     * Thumb fill color: mBaseColor at the brightness of the thumb position.
     */
    private int mCurrentColor = mBaseColor;
    /**
     * Outer thumb ring radius. It is also the inset that bounds mThumbX in onTouchEvent, so that
     * bound shifts while the press animation changes it.
     */
    private int mOuterRadius = 45;
    private int mInnerRadius = 30;
    private Paint mBorderPaint;
    private int mBarHeight = 30;
    private int mHorizontalPadding = mOuterRadius;
    private RectF mRect;
    /**
     * Thumb centre in view pixels. onTouchEvent keeps it between mOuterRadius and width minus
     * mOuterRadius.
     */
    private int mThumbX = mOuterRadius;
    private Paint mOutterPaint;
    private ColorPicker mColorPicker = null;
    private OnPositionChangeListener mChangeListener;
    /**
     * Opacity waiting for onLayout, set when setOpacity ran while the view was not shown;
     * mSetOpacity marks it as pending.
     */
    private float mOpacity;
    private boolean mSetOpacity = false;
    private IndicatorDialog mIndicatorDialog;
    /**
     * This view's screen position, refreshed on layout changes. The indicator uses it to place
     * itself inside the full-screen dialog.
     */
    private int[] mScreenLocation = new int[2];
    /**
     * These are the resting radii, mNormalRadius for the inner circle and mBigRadius for the
     * outer, and the pressed radii the grow animation reaches. setup replaces all four defaults
     * from dimensions.
     */
    private int mNormalRadius = 30;
    private int mBigRadius = 50;
    private int mExpectedInnerRadius = 45;
    private int mExpectedOutterRadius = 65;
    /**
     * Animation length in milliseconds, and the start time of the current animation, which the
     * handler measures against.
     */
    private long mDuration = 200;
    private long mStartAnimationTime = -1;

    /**
     * Radii at the start of an animation, so each step interpolates from wherever the previous
     * animation left them.
     */
    private int mSavedInnerRadius;
    private int mSavedOutterRadius;

    /**
     * The handler holds this view only through a weak reference, so queued messages do not keep
     * the view reachable.
     */
    private Handler mAnimation = new AnimationHandler(this);
    private String mLabel = "";


    /**
     * Paint for the color gradient of the bar.
     */
    private Paint mColorPaint;

    public HSVBar(Context context) {
        super(context);
        setup();
    }

    public HSVBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the styleable, taking the string at index 0 as the label.
        // The array is recycled after setup because it comes from a shared pool.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HSVBar);

        mLabel = typedArray.getString(0);

        setup();

        typedArray.recycle();
    }

    public HSVBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    // Common initialization code here
    private void setup() {
        // Initialize the mPaint, set values
        mPaint = new Paint();
        mBorderPaint = new Paint();

        mOutterPaint = new Paint();
        mColorPaint = new Paint();
        mColorPaint.setAntiAlias(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mCurrentColor);

        mOutterPaint.setAntiAlias(true);
        mOutterPaint.setColor(0xFFFFFFFF);
        mOutterPaint.setAlpha(0xB1);

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStrokeWidth(1f);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setDither(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setStrokeCap(Paint.Cap.ROUND);

        // Radii and bar height come from dimensions. The pressed radii are 1.3 times the inner and
        // 1.5 times the outer resting radius, truncated to int; for example, an outer radius of 50
        // grows to 75.
        mNormalRadius = (int) getContext().getResources().getDimension(R.dimen.normal_circle_radius);

        mBigRadius = (int) getContext().getResources().getDimension(R.dimen.big_circle_radius);

        mExpectedInnerRadius = (int) ((float) mNormalRadius * 1.3f);
        mExpectedOutterRadius = (int) ((float) mBigRadius * 1.5f);
        mOuterRadius = mBigRadius;
        mInnerRadius = mNormalRadius;
        mBarHeight = (int) getContext().getResources().getDimension(R.dimen.opacity_bar_height);
        // The bar is inset at each end by the outer resting radius, so a thumb at either end still
        // fits inside the view.
        mHorizontalPadding = (int) getContext().getResources().getDimension(R.dimen.big_circle_radius);

        // The dialog is built once here. Its content views exist only after it is first shown,
        // when its onCreate runs.
        mIndicatorDialog = new IndicatorDialog(getContext());

        // The size is zero at this point; onDraw sets these bounds again on every frame from the
        // current size.
        mRect = new RectF(mHorizontalPadding, (getHeight() - mBarHeight) / 2, getWidth() - mHorizontalPadding, getHeight() / 2 + mBarHeight / 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The screen location is refreshed only when layout reports that the bounds changed.
        if (changed) {
            // Get the position of the view on screen
            getLocationOnScreen(mScreenLocation);
        }

        // Applies an opacity stored while the view was hidden, once the width is known.
        // mSetOpacity is cleared once applied, so later layouts keep the thumb where it is.
        // Example: width 500, radius 50, opacity 0.25 gives 0.75 * 400 + 50 = 350.
        if (mSetOpacity) {
            mThumbX = (int) ((1 - mOpacity) * (getWidth() - (mOuterRadius * 2))) + mOuterRadius;
            mSetOpacity = false;
        }
    }

    /**
     * Sets the ColorPicker that this HSVBar will interact with.
     *
     * @param picker ColorPicker that this HSVBar should communicate with.
     */
    public void setColorPicker(ColorPicker picker) {
        mColorPicker = picker;
    }

    /**
     * Sets the base color of the bar at full brightness and updates the thumb color.
     *
     * @param color new color
     */
    void updateColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        mBaseColor = Color.HSVToColor(hsv);
        // Brightness is taken over the range the thumb can reach, matching setOpacity.
        mCurrentColor = colorForBrightness(brightnessForThumb());
        mPaint.setColor(mCurrentColor);
        invalidate();
    }

    /**
     * Maps opacity 0–1 onto the thumb range, with 0 at the right end. For example, width 500,
     * outer radius 50 and opacity 1 give x 50, the left end. isShown needs this view and all its
     * ancestors to be visible and attached; until then the value waits for onLayout.
     */
    public void setOpacity(float opacity) {
        if (this.isShown()) {
            mThumbX = (int) ((1 - opacity) * (getWidth() - (mOuterRadius * 2))) + mOuterRadius;
            invalidate();
        } else {
            mSetOpacity = true;
            mOpacity = opacity;
        }
    }

    /**
     * Returns the time unchanged, so the radii change linearly with elapsed time.
     */
    private float EaseOutQuad(float time) {
        return time;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Positions outside the bar are clamped so the thumb centre stays one outer radius from
        // each edge. For example, at width 500 and radius 50, x 10 becomes 50 and x 480 becomes
        // 450.
        int dx = (int) event.getX();

        if (dx > getWidth() - mOuterRadius) {
            dx = getWidth() - mOuterRadius;
        } else if (dx < mOuterRadius) {
            dx = mOuterRadius;
        }

        mThumbX = dx;

        // The thumb is recolored on every event, including up and cancel.
        mCurrentColor = colorForBrightness(brightnessForThumb());
        mPaint.setColor(mCurrentColor);

        if (mColorPicker != null) {
            // The picker gets the same 0–1 brightness, with 1 at the left end.
            mColorPicker.onBrightnessChanged(brightnessForThumb());
        }

        if (mChangeListener != null) {
            // Only the last argument carries data: the thumb fraction of the range it can reach,
            // scaled to 0–255 like setOpacity. For example, x 250 of width 500 gives 127.
            mChangeListener.onPositionChange(0, 0, 0, (int) ((1 - brightnessForThumb()) * 255f));
        }


        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

            // Only the first press starts the grow animation; move events leave the running
            // animation alone.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cancelAnimations();
                startAnimation(0);
            }

            // The first show creates the dialog, so mIndicator and mValue exist before they are
            // written below.
            if (mIndicatorDialog != null && !mIndicatorDialog.isShowing()) {
                mIndicatorDialog.show();
            }

            if (mIndicatorDialog != null) {
                // spareOffset is the thumb x minus this view's screen x, indicatorSize is a
                // quarter of this view's height, and baseY is its screen top.
                mIndicatorDialog.mIndicator.spareOffset = mThumbX - mScreenLocation[0];
                mIndicatorDialog.mIndicator.indicatorSize = getHeight() / 4;
                mIndicatorDialog.mIndicator.baseY = mScreenLocation[1];
                mIndicatorDialog.mValue.setText("");
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release or cancel shrinks the thumb back to its resting radii and hides the
            // indicator. Its dismiss resets the entrance steps for the next press.
            cancelAnimations();
            startAnimation(1);
            mIndicatorDialog.dismiss();
        }
        invalidate();
        // Returning true consumes the gesture, so the following move and up events are delivered
        // here.
        return true;
    }

    /**
     * Gets the color to use for a given brightness.
     *
     * @param brightness brightness (0-1)
     * @return a color with the provided brightness.
     */
    private int colorForBrightness(float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(mBaseColor, hsv);
        hsv[2] = brightness;
        return Color.HSVToColor(hsv);
    }

    /**
     * Brightness for the thumb position over the range the thumb can reach.
     */
    private float brightnessForThumb() {
        // Example: width 500, outer radius 50 and thumb at 150 give 1 − 100/400 = 0.75. The clamp
        // holds the result in 0–1 when the outer radius has changed since the thumb was placed.
        float brightness = 1 - (float) (mThumbX - mOuterRadius) / (getWidth() - 2 * mOuterRadius);
        return Math.max(0f, Math.min(1f, brightness));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs left to right from mBaseColor to black across the same x span as
        // mRect, and CLAMP keeps the end colors beyond it.
        Shader shader = new LinearGradient(mHorizontalPadding, (getHeight() - 30) / 2,
                getWidth() - mHorizontalPadding, (getHeight() - 30) / 2 + 30,
                new int[]{mBaseColor, 0xFF000000},
                null, Shader.TileMode.CLAMP);

        mRect.set(mHorizontalPadding, (getHeight() - mBarHeight) / 2, getWidth() - mHorizontalPadding, getHeight() / 2 + mBarHeight / 2);
        // The white outline is drawn first and the gradient fill over the same rounded rect. Then
        // the translucent outer ring and the solid inner circle are drawn at mThumbX.
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mBorderPaint);
        mColorPaint.setShader(shader);
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mColorPaint);
        canvas.drawCircle(mThumbX, getHeight() / 2, mOuterRadius, mOutterPaint);

        canvas.drawCircle(mThumbX, getHeight() / 2, mInnerRadius, mPaint);
    }

    /**
     * A full-screen translucent dialog that holds the indicator layout and a value text. It
     * ignores the back button and outside touches, so it stays up until onTouchEvent dismisses it
     * on release or cancel.
     */
    class IndicatorDialog extends Dialog {

        IndicatorLayout mIndicator;
        TextView mValue;

        public IndicatorDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            mIndicator.travel = 0;
            mIndicator.progress = 0;
            mIndicator.animating = true;

        }

        @Override
        public void onBackPressed() {
            // Don't respond to back button press
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.number_indicator_spinner);
            setCanceledOnTouchOutside(false);

            RelativeLayout container = (RelativeLayout) findViewById(R.id.number_indicator_spinner_content);
            mIndicator = new IndicatorLayout(getContext());
            container.addView(mIndicator);

            mValue = new TextView(getContext());
            mValue.setTextColor(Color.parseColor("#bfbfbf"));
            mValue.setTextSize(12f);
            mValue.setGravity(Gravity.CENTER);
            container.addView(mValue);
            // Only the indicator is set to fill the container; mValue keeps its default params
            // until IndicatorLayout.onDraw sizes it.
            RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mIndicator.setLayoutParams(fillParent);
        }
    }

    /**
     * Redraws itself on every frame. While animating, each frame adds an eighth of indicatorSize
     * to progress, so the entrance ends after eight frames; after that, each frame pins mValue to
     * the thumb.
     */
    class IndicatorLayout extends RelativeLayout {

        float indicatorSize = 0;
        float baseY = 0;
        boolean laidOut = false;
        float progress = 0;
        float travel = 0;
        float spareOffset = 0;
        boolean animating = true;

        public IndicatorLayout(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!laidOut) {
                // mValue is sized to 10 times indicatorSize wide and 2.5 times tall; for example,
                // a size of 20 gives 200 by 50.
                RelativeLayout.LayoutParams params = (LayoutParams) mIndicatorDialog.mValue.getLayoutParams();
                params.height = (int) (indicatorSize * 2.5);
                params.width = ((int) indicatorSize) * 10;
                mIndicatorDialog.mValue.setLayoutParams(params);
            }

            if (animating) {
                if (travel == 0) {
                    travel = baseY + indicatorSize * 2;
                }

                travel -= indicatorSize / 8;
                progress += indicatorSize / 8;
            }

            if (animating && progress >= indicatorSize) {
                animating = false;
            }

            if (!animating) {
                // The label's left edge sits 5 sizes left of mThumbX, about half its width,
                // shifted right by the integer mean of the two radii. Its top sits one outer
                // radius above the view's screen top.
                mIndicatorDialog.mValue.setX(mThumbX - 5 * indicatorSize + (mOuterRadius + mInnerRadius) / 2);
                mIndicatorDialog.mValue.setY(baseY - mOuterRadius);
            }

            // Requests another frame every time, so the layout keeps redrawing for as long as it
            // is attached.
            invalidate();
        }
    }

    /**
     * Message 0 grows the thumb and message 1 shrinks it. The radii saved here are the starting
     * point each step interpolates from.
     */
    private void startAnimation(int message) {
        mStartAnimationTime = System.currentTimeMillis();
        mAnimation.sendEmptyMessage(message);
        mSavedInnerRadius = mInnerRadius;
        mSavedOutterRadius = mOuterRadius;
    }

    /**
     * Removes queued steps of either direction and the end marker, so a new animation never
     * interleaves with an old one.
     */
    private void cancelAnimations() {
        mAnimation.removeMessages(0);
        mAnimation.removeMessages(1);
        mAnimation.removeMessages(2);
    }

    /**
     * Each step takes elapsed time as a fraction of mDuration, moves the radii that far from the
     * saved values toward the target, and reposts the same message after 30 ms. Once the fraction
     * reaches 1, it sets the exact target and posts message 2, which matches no case, so the chain
     * stops.
     */
    static class AnimationHandler extends Handler {

        private final WeakReference<HSVBar> mWeakView;

        AnimationHandler(HSVBar view) {
            mWeakView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            HSVBar view = mWeakView.get();

            if (view != null) {
                switch (msg.what) {
                    case 1:
                    case 0:

                        // Example: 100 ms into a 200 ms grow gives 0.5; an inner radius growing
                        // from 30 toward 39 becomes 30 + (int)(0.5 × 9) = 34.
                        float deltaT = (((System.currentTimeMillis() - view.mStartAnimationTime)) / (float) view.mDuration);
                        int nextMessage;
                        if (deltaT < 1) {
                            deltaT = view.EaseOutQuad(deltaT);
                            nextMessage = msg.what;

                            switch (msg.what) {
                                case 1:
                                    // Truncation can leave intermediate radii a pixel short; the
                                    // final step sets the exact resting values.
                                    view.mInnerRadius = view.mSavedInnerRadius - (int) (deltaT * (view.mSavedInnerRadius - view.mNormalRadius));
                                    view.mOuterRadius = view.mSavedOutterRadius - (int) (deltaT * (view.mSavedOutterRadius - view.mBigRadius));
                                    break;
                                case 0:
                                    view.mInnerRadius = view.mSavedInnerRadius + (int) (deltaT * (view.mExpectedInnerRadius - view.mSavedInnerRadius));
                                    view.mOuterRadius = view.mSavedOutterRadius + (int) (deltaT * (view.mExpectedOutterRadius - view.mSavedOutterRadius));
                                    break;
                            }
                        } else {
                            // Message 2 ends the animation
                            nextMessage = 2;

                            switch (msg.what) {
                                case 1:
                                    view.mInnerRadius = view.mNormalRadius;
                                    view.mOuterRadius = view.mBigRadius;
                                    break;
                                case 0:
                                    view.mInnerRadius = view.mExpectedInnerRadius;
                                    view.mOuterRadius = view.mExpectedOutterRadius;
                                    break;
                            }
                        }
                        // After the final snap, the next message is 2, which ends the chain when
                        // it arrives.
                        sendEmptyMessageDelayed(nextMessage, 30);

                        view.postInvalidate();
                }
            }
        }
    }
}
