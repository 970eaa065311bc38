/*
 * A frame layout that inflates a sky, a rocket and a rocket tail, builds a launch animation and
 * flickers the tail. The Animatable methods drive only the tail flicker, through a Handler that
 * keeps reposting message 0 to itself. The launch AnimatorSet is built but never started here, so
 * callers fetch it through getAnimatorSet and start it themselves. Both parts act on the same
 * rocketTail view.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;

public class RocketView extends FrameLayout implements Animatable {

    @BindView(R.id.sky)
    ImageView sky;
    @BindView(R.id.rocket)
    ImageView rocket;
    @BindView(R.id.rocketTail)
    ImageView rocketTail;
    private AnimatorSet animatorSet;

    // Cycles the tail frames every 150 ms while running
    private final Handler tailHandler = new Handler(new Handler.Callback() {

        // Counts handled ticks. It only grows, and its value mod 3 picks the image.
        private int frame = 0;

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                // The count goes up before the switch, so the first tick shows rocket_tail_2, then
                // rocket_tail_3, then rocket_tail_1, and the cycle repeats.
                frame++;
                switch (frame % 3) {
                    case 0:
                        rocketTail.setImageResource(R.drawable.rocket_tail_1);
                        break;
                    case 1:
                        rocketTail.setImageResource(R.drawable.rocket_tail_2);
                        break;
                    case 2:
                        rocketTail.setImageResource(R.drawable.rocket_tail_3);
                        break;
                    default:
                        break;
                }
                // Reposting keeps the cycle alive until stop removes the pending message. Messages
                // with any other what value return false and are left to default handling.
                tailHandler.sendEmptyMessageDelayed(0, 150);
                return true;
            }
            return false;
        }
    });

    public RocketView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating and binding must come before the animators below, since those target the bound
        // rocket and rocketTail views.
        inflate(context, R.layout.view_rocket, this);
        ButterKnife.bind(this);

        animatorSet = new AnimatorSet();

        ObjectAnimator rocketUp = ObjectAnimator.ofFloat(rocket, "translationY", 0, -500);
        // With three alpha values, the view stays opaque for the first half of the interpolated
        // fraction and fades in the second half. Under the accelerating interpolator the fraction
        // is squared, so that half is reached at about 424 ms of the 600 ms.
        ObjectAnimator rocketFade = ObjectAnimator.ofFloat(rocket, "alpha", 1f, 1f, 0f);

        ObjectAnimator rocketTailUp = ObjectAnimator.ofFloat(rocketTail, "translationY", 0, -500);
        ObjectAnimator rocketTailFade = ObjectAnimator.ofFloat(rocketTail, "alpha", 1f, 1f, 0f);

        // A duration set on the set applies to all four children, so the rocket and its tail climb
        // and fade in step.
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(rocketUp, rocketFade, rocketTailUp, rocketTailFade);
    }

    public RocketView(@NonNull Context context) {
        this(context, null);
    }

    public RocketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    @Override
    public void start() {
        // Calling start twice queues two self-reposting chains, so the tail changes twice as
        // often. A single stop clears both, since removeMessages drops every pending message with
        // what 0.
        tailHandler.sendEmptyMessageDelayed(0, 150);
    }

    @Override
    public void stop() {
        tailHandler.removeMessages(0);
    }

    @Override
    public boolean isRunning() {
        // Reports running whenever a tick is queued.
        return tailHandler.hasMessages(0);
    }
}
