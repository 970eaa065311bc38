/*
 * FrameLayout that inflates the rate layout into itself and fades its five star images in one
 * after another whenever it is attached to a window. onAttachedToWindow hides all stars and calls
 * animateStars. animateStars waits 1000 ms on a Handler, then runs five 200 ms alpha animations
 * back to back. Each attach restarts the sequence from hidden stars.
 */
package com.prilanor.fancykey.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;

public class RateDialogContentView extends FrameLayout {

    @BindView(R.id.star1)
    ImageView star1;
    @BindView(R.id.star2)
    ImageView star2;
    @BindView(R.id.star3)
    ImageView star3;
    @BindView(R.id.star4)
    ImageView star4;
    @BindView(R.id.star5)
    ImageView star5;

    public RateDialogContentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        inflate(context, R.layout.dialog_rate, this);
        // Binds from this view itself, since the layout was inflated into it.
        ButterKnife.bind(this);
    }

    /**
     * The no-argument Handler posts to the calling thread's looper, here the one running
     * onAttachedToWindow. Timing: star1 fades during 1000–1200 ms after the call and star5 during
     * 1800–2000 ms.
     */
    private void animateStars() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets alpha to 0 so every star starts hidden when the chain begins.
                star1.setAlpha(0f);
                star2.setAlpha(0f);
                star3.setAlpha(0f);
                star4.setAlpha(0f);
                star5.setAlpha(0f);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(star1, "alpha", 0f, 1f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(star2, "alpha", 0f, 1f);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(star3, "alpha", 0f, 1f);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(star4, "alpha", 0f, 1f);
                ObjectAnimator animator5 = ObjectAnimator.ofFloat(star5, "alpha", 0f, 1f);
                animator1.setDuration(200);
                animator2.setDuration(200);
                animator3.setDuration(200);
                animator4.setDuration(200);
                animator5.setDuration(200);
                AnimatorSet animatorSet = new AnimatorSet();
                // Each before link starts the next star when the previous one ends, giving a
                // strict one-by-one order.
                animatorSet.play(animator1).before(animator2);
                animatorSet.play(animator2).before(animator3);
                animatorSet.play(animator3).before(animator4);
                animatorSet.play(animator4).before(animator5);
                animatorSet.start();
            }
        }, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hides the stars at once so they are not visible during the 1 s delay before animateStars
        // fades them in.
        star1.setAlpha(0f);
        star2.setAlpha(0f);
        star3.setAlpha(0f);
        star4.setAlpha(0f);
        star5.setAlpha(0f);
        animateStars();
    }
}
