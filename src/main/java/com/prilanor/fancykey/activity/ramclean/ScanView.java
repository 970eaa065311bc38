/*
 * A frame layout whose Animatable methods all delegate to one AnimatorSet that starts empty.
 * Callers add animations through getAnimatorSet, and start, stop and isRunning then act on that
 * set.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.animation.AnimatorSet;
import android.graphics.drawable.Animatable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.prilanor.fancykey.R;

public class ScanView extends FrameLayout implements Animatable {

    @BindView(R.id.scan)
    ImageView scan;

    private AnimatorSet animatorSet = new AnimatorSet();

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    @Override
    public void start() {
        animatorSet.start();
    }

    @Override
    public void stop() {
        // Cancelling leaves the animated properties at their current values rather than jumping
        // them to their end values.
        animatorSet.cancel();
    }

    @Override
    public boolean isRunning() {
        return animatorSet.isRunning();
    }

    protected ScanView() {
        super(null);
    }
}
