/*
 * Draws a row of icons with an indicator ball that slides under the selected icon, plus previous
 * and next arrow buttons, and reports each selection change to a listener. Items are appended with
 * addItem, which pairs an icon with an integer value. Icon clicks, arrow clicks and setIndex all
 * go through selectItem. That method range-checks the index, moves and pulses the ball, updates
 * the arrows and notifies the listener. currentIndex starts at -1 for no selection, and clear
 * returns to that state.
 */
package com.prilanor.fancykey.activity.customization;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomTabIndicator extends LinearLayout {

    @BindView(R.id.arrow_left)
    Button leftButton;
    @BindView(R.id.arrow_right)
    Button rightButton;
    @BindView(R.id.bg_ball)
    View currentIndicator;
    @BindView(R.id.indicators)
    LinearLayout indicatorItems;

    private OnItemChangedListener listener;

    /**
     * A value of -1 means no selection. From here selectNext picks index 0, while selectPrevious
     * tries -2, which is ignored.
     */
    private int currentIndex = -1;
    /**
     * Set once at construction from the app's layout direction; it flips the sign of the ball's
     * translation.
     */
    private boolean mirrored = false;

    private List<Integer> itemValues = new ArrayList<>();

    public CustomTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.rubber_indicator, this);
        ButterKnife.bind(this, contentView);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/fancykey-android.ttf");
        leftButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        rightButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        leftButton.setTypeface(typeface);
        rightButton.setTypeface(typeface);

        // Right-to-left swaps the two glyphs between the buttons, but the left button still calls
        // selectPrevious and the right one selectNext.
        if (SystemUtils.isRtl(FancyKeyApplication.getAppContext())) {
            mirrored = true;
            leftButton.setText("\uE908");
            rightButton.setText("\uE909");
        } else {
            leftButton.setText("\uE909");
            rightButton.setText("\uE908");
        }

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrevious();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNext();
            }
        });
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        indicatorItems.removeAllViews();
        itemValues.clear();
        currentIndex = -1;
        setLeftButtonEnable(false);
    }

    public void addItem(@DrawableRes int iconId, int value) {
        // The index is captured now, so this icon's click selects its own position. That stays
        // correct as long as items are only appended or fully cleared.
        final int position = itemValues.size();
        ImageView iconView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_rubber_indcator_icon, indicatorItems, false);
        iconView.setImageResource(iconId);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
        indicatorItems.addView(iconView);
        itemValues.add(value);
    }

    public void setIndex(int index) {
        selectItem(index);
    }

    /**
     * The int autoboxes to List.indexOf(Object), so this matches by value and returns the first
     * matching index or -1. Passing -1 on to setIndex does nothing.
     */
    public int indexOfValue(int value) {
        return itemValues.indexOf(value);
    }


    private void selectItem(int index) {
        // Out-of-range indices are dropped silently, including -1 from a failed value lookup and
        // steps past either end.
        if (index < 0 || index >= itemValues.size()) {
            return;
        }

        // Reselecting the current item is ignored, so neither the animation nor the listener runs.
        if (currentIndex == index) {
            return;
        }
        // Each slot is 33 dp wide: index 2 targets 66 dp, converted to pixels, or -66 dp when
        // mirrored.
        animateTo(index * 33);
        setLeftButtonEnable(index != 0);
        setRightButtonEnable(index != itemValues.size() - 1);
        currentIndex = index;
        // currentIndex is updated before the callback, so a setIndex call from inside the listener
        // compares against the new index.
        listener.onItemChanged(currentIndex, itemValues.get(currentIndex));
    }

    private void selectPrevious() {
        selectItem(currentIndex - 1);
    }

    private void selectNext() {
        selectItem(currentIndex + 1);
    }

    private void setLeftButtonEnable(boolean isEnable) {
        if (isEnable) {
            leftButton.setTextColor(Color.WHITE);
            leftButton.setClickable(true);
        } else {
            leftButton.setTextColor(Color.parseColor("#30FFFFFF"));
            leftButton.setClickable(false);
        }
    }

    private void setRightButtonEnable(boolean isEnable) {
        if (isEnable) {
            rightButton.setTextColor(Color.WHITE);
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(Color.parseColor("#30FFFFFF"));
            rightButton.setClickable(false);
        }

    }

    /**
     * With one reversed repeat, the ball grows to 1.2 times its size and shrinks back, about 160
     * ms in all.
     */
    private void pulseIndicator() {
        // pulse 1.2 in 80ms;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(currentIndicator, "scaleX", 1, 1.2f)
                .setDuration(80);
        animatorX.setRepeatCount(1);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(currentIndicator, "scaleY", 1, 1.2f)
                .setDuration(80);
        animatorY.setRepeatCount(1);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        set.playTogether(animatorX, animatorY);
        set.start();
    }

    private void animateTo(int position) {
        // translationX is an absolute target measured from the ball's layout position, not a step,
        // so repeated calls land exactly on the slot.
        ObjectAnimator animator = ObjectAnimator.ofFloat(currentIndicator, "translationX", SystemUtils.dpToPx(mirrored ? (float) -position : position))
                .setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The pulse starts only once the slide has finished.
            @Override
            public void onAnimationEnd(Animator animation) {
                // pulse 1.2 in 80ms;
                pulseIndicator();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Receives the new index together with the value stored for it by addItem.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int index, int value);
    }


}
