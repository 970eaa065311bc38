/*
 * Connects UserGuideActivity's fields to views found under source, and routes clicks on the two
 * step buttons to clickEnableKeyboard and clickActivateKeyboard through DebouncingOnClickListener.
 * It keeps its own references to both button views so unbind can detach their listeners after
 * clearing the activity's fields. unbind works once, and a second call throws
 * IllegalStateException.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class UserGuideActivity_ViewBinding<T extends UserGuideActivity> implements Unbinder {
  protected T target;

  private View firstButtonView;
  private View secondButtonView;

  @UiThread
  public UserGuideActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mSlideImages = Utils.findRequiredViewAsType(source, R.id.guide_slide_view, "field 'mSlideImages'", ImageView.class);
    // The button is looked up once as a plain View and then cast, so a single lookup serves both
    // the field and the click listener. The description names both, for the error raised when the
    // id is missing.
    View firstButton = Utils.findRequiredView(source, R.id.guide_first_btn, "field 'firstButton' and method 'clickEnableKeyboard'");
    target.firstButton = Utils.castView(firstButton, R.id.guide_first_btn, "field 'firstButton'", Button.class);
    this.firstButtonView = firstButton;
    // DebouncingOnClickListener ignores a click that arrives while another is still being handled,
    // so a rapid double tap calls clickEnableKeyboard once.
    firstButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickEnableKeyboard();
      }
    });
    View secondButton = Utils.findRequiredView(source, R.id.guide_second_btn, "field 'secondButton' and method 'clickActivateKeyboard'");
    target.secondButton = Utils.castView(secondButton, R.id.guide_second_btn, "field 'secondButton'", Button.class);
    this.secondButtonView = secondButton;
    secondButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickActivateKeyboard();
      }
    });
    target.firstStepDone = Utils.findRequiredViewAsType(source, R.id.guide_first_ok, "field 'firstStepDone'", ImageView.class);
    target.secondStepDone = Utils.findRequiredViewAsType(source, R.id.guide_second_ok, "field 'secondStepDone'", ImageView.class);
    target.firstStepView = Utils.findRequiredView(source, R.id.guide_first_rl, "field 'firstStepView'");
    target.secondStepView = Utils.findRequiredView(source, R.id.guide_second_rl, "field 'secondStepView'");
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSlideImages = null;
    target.firstButton = null;
    target.secondButton = null;
    target.firstStepDone = null;
    target.secondStepDone = null;
    target.firstStepView = null;
    target.secondStepView = null;

    // Removing the listeners drops their references to the activity held through the final target.
    firstButtonView.setOnClickListener(null);
    firstButtonView = null;
    secondButtonView.setOnClickListener(null);
    secondButtonView = null;

    this.target = null;
  }
}
