/*
 * A single emoji cell that draws its text glyph for the "emoji_system" style, or otherwise a
 * bitmap from EmojiManager, and turns touches into commits or modifier popups. On touch down, if
 * the data source supports modifiers, a long-press task is posted: right away when
 * shouldShowModifierHint is true, otherwise after 500 ms. That task asks the parent EmojiPagerView
 * to show the popup. On touch up the task is cancelled. If the popup is showing, the tap ends
 * there; otherwise the emoji is committed, its usage recorded, a bounce played and the parent
 * asked to ensure the recent category.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.emoji.KeyboardActionNoBindException;
import com.prilanor.fancykey.util.SystemUtils;

public class EmojiItemView extends View {

    /**
     * Default style that draws the emoji as text rather than a bitmap.
     */
    String emojiType = "emoji_system";
    private String data;

    private TextPaint textPaint = new TextPaint();

    private EmojiPagerView parent;
    private EmojiManager dataSource;
    private ValueAnimator animator;
    private KeyboardListener keyboardActionListener;

    /**
     * Also the base text size for system-style drawing.
     */
    private static final int DEFAULT_WIDTH = SystemUtils.dpToPx(26.0F);
    private static final int DEFAULT_HEIGHT = SystemUtils.dpToPx(26.0F);
    /**
     * Bitmap size requested from the data source, and the base size that the bounce scale
     * multiplies.
     */
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private boolean longPressEnabled = true;
    private LongPressRunnable longPressTask;

    public EmojiItemView(Context context) {
        this(context, null);
    }

    public EmojiItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DEFAULT_WIDTH);
    }

    public void updateEmojiType(String emojiType) {
        this.setEmojiType(emojiType);
    }

    public void setParent(EmojiPagerView emojiPagerView) {
        this.parent = emojiPagerView;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Must be called before touch handling or bitmap drawing, since both use dataSource; it also
     * decides whether long press is active.
     */
    public void setDataSource(EmojiManager dataSource) {
        this.dataSource = dataSource;
        this.longPressEnabled = dataSource.supportsModifiers();
    }

    public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    /**
     * Invalidates only when the style actually changes.
     */
    public void setEmojiType(String emojiType) {
        if (!TextUtils.equals(this.emojiType, emojiType)) {
            this.emojiType = emojiType;
            this.invalidate();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        if (data != null) {
            if (TextUtils.equals(emojiType, "emoji_system")) {
                float left = w * 0.5f;
                // Moves the baseline so the glyph is centered vertically. With ascent -20 and
                // descent 5, top = h/2 + 7.5.
                float top = h * 0.5f - (textPaint.descent() + textPaint.ascent()) / 2;
                if (animator != null && animator.isRunning()) {
                    // During the bounce, the text size is the animated factor times the base size,
                    // going 1.0 → 1.3 → 0.9 → 1.0.
                    textPaint.setTextSize((Float) animator.getAnimatedValue() * DEFAULT_WIDTH);
                    canvas.drawText(data, left, top, textPaint);
                } else {
                    textPaint.setTextSize(DEFAULT_WIDTH);
                    canvas.drawText(data, left, top, textPaint);
                }
            } else {
                BitmapDrawable dr = null;
                if (animator != null && animator.isRunning()) {
                    float scale = (float) animator.getAnimatedValue();
                    dr = getScaledDrawable(data, scale);
                } else {
                    dr = getScaledDrawable(data, 1f);
                }
                if (dr != null) {
                    dr.draw(canvas);
                }
            }
        }
    }

    @Nullable private BitmapDrawable loadImage(String data) {
        return dataSource.getEmojiDrawable(getContext(), data, width, height);
    }

    /**
     * Centers the drawable at the scaled size. With a 40 px view, a 26 px base and scale 1.3:
     * sWidth = 33, left = (40 - 33) / 2 = 3, giving bounds 3..37. A scaled size larger than the
     * view gives offset 0, so the drawable fills the view.
     */
    @Nullable private BitmapDrawable getScaledDrawable(String data, float scale) {
        final BitmapDrawable drawable = loadImage(data);
        if (drawable != null) {
            int sWidth = (int) (scale * width);
            int sHeight = (int) (scale * height);
            int left = Math.max(0, getWidth() - sWidth) / 2;
            int top = Math.max(0, getHeight() - sHeight) / 2;
            drawable.setBounds(left, top, getWidth() - left, getHeight() - top);
        }
        return drawable;
    }

    /**
     * Returns true so later UP and CANCEL events reach this view.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (longPressEnabled) {
                    longPressTask = new LongPressRunnable();
                    if (dataSource.shouldShowModifierHint(data)) {
                        post(longPressTask);
                    } else {
                        postDelayed(longPressTask, 500);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                if (longPressEnabled) {
                    if (longPressTask != null) {
                        longPressTask.cancel();
                    }
                    // A release after the popup has opened commits nothing. The parent must be set
                    // for this check and for ensureRecentCategory below.
                    if (parent.isModifierPopupShowing()) {
                        return false;
                    }
                }
                commitEmoji(data);
                playBounceAnimation();
                parent.ensureRecentCategory();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (longPressEnabled) {
                    if (longPressTask != null) {
                        longPressTask.cancel();
                    }
                }
                break;
        }
        return true;
    }

    @Override public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Usage is recorded even when no keyboard listener is bound; that case is only logged.
     */
    public void commitEmoji(String data) {
        if (keyboardActionListener != null) {
            keyboardActionListener.onToggle(data, false);
        } else {
            Crashlytics.logException(new KeyboardActionNoBindException());
        }
        dataSource.recordUsage(data);
    }

    /**
     * Posted on touch down. cancel removes it from the view's queue, which does nothing once it
     * has already run.
     */
    private class LongPressRunnable implements Runnable {
        @Override public void run() {
            if (parent != null) {
                parent.showModifierPopup(EmojiItemView.this);
            }
        }

        public void cancel() {
            removeCallbacks(this);
        }
    }

    /**
     * A running bounce is cancelled first, and its cancel listener nulls the field before the new
     * one is stored. Each frame invalidates, so onDraw reads the current scale; when it ends, the
     * field is nulled and drawing returns to the base size.
     */
    private void playBounceAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        ValueAnimator animator = ObjectAnimator.ofFloat(1.0f, 1.3f, 0.9f, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidateOnAnimation();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationCancel(Animator animation) {
                EmojiItemView.this.animator = null;
            }

            @Override public void onAnimationEnd(Animator animation) {
                EmojiItemView.this.animator = null;
            }
        });
        this.animator = animator;
        animator.start();
    }
}
