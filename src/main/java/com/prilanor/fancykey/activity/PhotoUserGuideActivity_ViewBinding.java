/*
 * Connects PhotoUserGuideActivity's layout views and click handlers, for the ButterKnife.bind call
 * in that activity. The constructor looks up each required view in the given root, casts the two
 * buttons and three image views, and sends button clicks through DebouncingOnClickListener to
 * clickEnableKeyboard and clickActivateKeyboard. unbind undoes all of this: it nulls the target's
 * fields, removes both click listeners, and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

public class PhotoUserGuideActivity_ViewBinding<T extends PhotoUserGuideActivity>
        implements Unbinder {

    /**
     * Null after unbind; it is the guard that lets unbind run only once.
     */
    protected T target;

    /**
     * The bound buttons are kept here so unbind can detach their listeners after the target's
     * fields are cleared.
     */
    private View firstButtonView;
    private View secondButtonView;

    @UiThread
    public PhotoUserGuideActivity_ViewBinding(final T target, View view) {
        this.target = target;

        // The text names the field and method that need this view and appears in the error raised
        // when the id is missing from the layout.
        View guide_first_btn = butterknife.internal.Utils.findRequiredView(view, R.id.guide_first_btn, "field 'firstButton' and method 'clickEnableKeyboard'");
        target.firstButton = butterknife.internal.Utils.castView(guide_first_btn, R.id.guide_first_btn, "field 'firstButton'", Button.class);
        firstButtonView = guide_first_btn;
        // The debouncing listener drops clicks that come too close together, so a double tap does
        // not start two press animations.
        guide_first_btn.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEnableKeyboard();
            }
        });

        View guide_second_btn = butterknife.internal.Utils.findRequiredView(view, R.id.guide_second_btn, "field 'secondButton' and method 'clickActivateKeyboard'");
        target.secondButton = butterknife.internal.Utils.castView(guide_second_btn, R.id.guide_second_btn, "field 'secondButton'", Button.class);
        secondButtonView = guide_second_btn;
        guide_second_btn.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickActivateKeyboard();
            }
        });

        target.firstStepDone = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.guide_first_ok, "field 'firstStepDone'", ImageView.class);
        target.secondStepDone = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.guide_second_ok, "field 'secondStepDone'", ImageView.class);
        // These two are bound as plain View, so no cast is needed.
        target.firstStepView = butterknife.internal.Utils.findRequiredView(view, R.id.guide_first_rl, "field 'firstStepView'");
        target.secondStepView = butterknife.internal.Utils.findRequiredView(view, R.id.guide_second_rl, "field 'secondStepView'");
        target.keyboardBlurBg = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.keyboard_blur_bg, "field 'keyboardBlurBg'", ImageView.class);
        target.keyboardPreviewImg = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.keyboard_preview_img, "field 'keyboardPreviewImg'", ImageView.class);
        target.keyboardShade = butterknife.internal.Utils.findRequiredView(view, R.id.keyboard_shade, "field 'keyboardShade'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.firstButton = null;
        target.secondButton = null;
        target.firstStepDone = null;
        target.secondStepDone = null;
        target.firstStepView = null;
        target.secondStepView = null;
        target.keyboardBlurBg = null;
        target.keyboardPreviewImg = null;
        target.keyboardShade = null;

        // Removing the listeners breaks the view's references back to the target through the click
        // callbacks.
        firstButtonView.setOnClickListener(null);
        firstButtonView = null;
        secondButtonView.setOnClickListener(null);
        secondButtonView = null;

        this.target = null;
    }
}
