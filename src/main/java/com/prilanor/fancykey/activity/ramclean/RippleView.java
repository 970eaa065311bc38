/*
 * Plays the "done" effect after the rocket leaves. The constructor inflates view_ripple, binds
 * three ring images, a completion icon and a text, and builds one AnimatorSet. In that set the
 * rings scale in at 100, 150 and 200 ms delays. When the inner ring finishes, the icon pops in
 * with an overshoot, the text fades in and all three rings start pulsing. Because the pulses
 * repeat forever, the set does not end by itself, so stop has to cancel it. start, stop and
 * isRunning all act on this set, and getAnimatorSet exposes it for embedding.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

//火箭飞走后展示的水波动画效果
public class RippleView extends FrameLayout implements Animatable {

    @BindView(R.id.ripple_in)
    ImageView rippleIn;
    @BindView(R.id.ripple_middle)
    ImageView rippleMiddle;
    @BindView(R.id.ripple_out)
    ImageView rippleOut;
    @BindView(R.id.text_complete)
    RobotoTextView textComplete;
    @BindView(R.id.ripple_complete)
    ImageView rippleComplete;

    AnimatorSet animatorSet;

    public RippleView(Context context) {
        this(context,null);
    }

    public RippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context,R.layout.view_ripple,this);
        // Binding must follow the inflate, because the ring and text views exist only after the
        // layout is added to this frame.
        ButterKnife.bind(this);
        animatorSet = new AnimatorSet();
        ValueAnimator rippleOutEnter = createRippleAnimator(rippleOut, 100, new LinearInterpolator());
        ValueAnimator rippleMiddleEnter = createRippleAnimator(rippleMiddle, 150, new LinearInterpolator());
        ValueAnimator rippleInEnter = createRippleAnimator(rippleIn, 200, new LinearInterpolator());
        final ValueAnimator rippleOutPulse = createPulseAnimator(rippleOut, 8000, 100);
        final ValueAnimator rippleMiddlePulse = createPulseAnimator(rippleMiddle, 5000, 150);
        final ValueAnimator rippleInPulse = createPulseAnimator(rippleIn, 3000, 200);
        ValueAnimator completeScale = ValueAnimator.ofFloat(0.3f , 0.4f, 0.6f, 0.8f, 1f);
        completeScale.setInterpolator(new OvershootInterpolator(5));
        completeScale.setDuration(600);
        completeScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                rippleComplete.setScaleX(value);
                rippleComplete.setScaleY(value);
            }
        });
        completeScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                rippleComplete.setVisibility(VISIBLE);
            }
        });
        final ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textComplete, "alpha", 0f, 1f);
        textAlpha.setDuration(300);
        textAlpha.setInterpolator(new LinearInterpolator());
        // The three enter animators start together, staggered only by their own delays. The inner
        // ring ends last, at 200 + 600 = 800 ms.
        animatorSet.playTogether(rippleOutEnter, rippleMiddleEnter, rippleInEnter);
        // After the inner ring enters, the icon scale, the text fade and all three pulses begin.
        // Each pulse still waits out its own delay.
        animatorSet.playSequentially(rippleInEnter,completeScale);
        animatorSet.playTogether(completeScale, textAlpha);
        animatorSet.playSequentially(rippleInEnter, rippleOutPulse);
        animatorSet.playTogether(rippleOutPulse, rippleMiddlePulse, rippleInPulse);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The text is reset to transparent on each start, so a restart fades it in again.
                textComplete.setAlpha(0);
                rippleOut.setVisibility(VISIBLE);
                rippleMiddle.setVisibility(VISIBLE);
                rippleIn.setVisibility(VISIBLE);
            }
        });
    }

    private ValueAnimator createRippleAnimator(final View view, long delay, Interpolator interpolator) {
        // Over 600 ms the ring grows from 0.1 to 0.4, dips to 0.3, then rises through 0.5 to full
        // size, which gives a small bounce.
        ValueAnimator animator = ValueAnimator.ofFloat(0.1f, 0.4f, 0.3f, 0.5f, 1f);
        animator.setDuration(600);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The ring is shown at scale 0, so it grows from nothing instead of flashing at
                // full size.
                view.setVisibility(VISIBLE);
                view.setScaleX(0f);
                view.setScaleY(0f);
            }
        });

        return animator;
    }


    private ValueAnimator createPulseAnimator(final View view, long duration, long delay) {
        // Each pulse goes from 1 to 1.1 and back to 1, repeating without end. The outer ring is
        // slowest at 8000 ms and the inner ring fastest at 3000 ms.
        ValueAnimator puls = ValueAnimator.ofFloat(1f, 1.1f, 1f);
        puls.setDuration(duration);
        puls.setRepeatMode(ValueAnimator.REVERSE);
        puls.setStartDelay(delay);
        puls.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        puls.setRepeatCount(ValueAnimator.INFINITE);

        return puls;
    }

    /**
     * The constructor always creates the set, so this normally returns that same set. A caller
     * that nests it in another AnimatorSet lets the outer set drive these animators.
     */
    public AnimatorSet getAnimatorSet(){
        if (animatorSet==null){
            animatorSet=new AnimatorSet();
        }
        return animatorSet;
    }
    @Override
    public void start() {
        animatorSet.start();
    }

    @Override
    public void stop() {
        animatorSet.cancel();
    }

    @Override
    public boolean isRunning() {
        // Once started, this stays true until stop, because the pulses never finish.
        return animatorSet.isRunning();
    }
}
