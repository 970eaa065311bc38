/*
 * ButterKnife binding for PhotoInputTestActivity. The constructor looks up each required view by
 * id in source and writes it into the activity's fields. It also attaches debouncing click
 * listeners that call showOrHideKeyboard for keyboard_up and quitActivity for input_test_bg.
 * unbind undoes this: it nulls the fields, removes both listeners and clears target, so a second
 * call throws.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.rey.material.widget.Button;

public class PhotoInputTestActivity_ViewBinding<T extends PhotoInputTestActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * The two clicked views are kept only so that unbind can remove their listeners.
   */
  private View keyboardUpView;

  private View inputTestBgView;

  @UiThread
  public PhotoInputTestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // description string names the field in that error.
    target.testET = Utils.findRequiredViewAsType(source, R.id.inputTest_edittext, "field 'testET'", EditText.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.multi_ad, "field 'adContainer'", CardView.class);
    // keyboard_up is both a field and a click target, so it is looked up once, cast for the field,
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.keyboard_up, "field 'keyboardUp' and method 'showOrHideKeyboard'");
    target.keyboardUp = Utils.castView(view, R.id.keyboard_up, "field 'keyboardUp'", ImageView.class);
    keyboardUpView = view;
    // A debouncing listener ignores further clicks until the previous one has been handled on the
    // main thread, so a double tap toggles the keyboard only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOrHideKeyboard();
      }
    });
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
    target.followUs = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
    target.inputAdLayout = Utils.findRequiredViewAsType(source, R.id.input_ad, "field 'inputAdLayout'", ViewGroup.class);
    // input_test_bg has no field; it is looked up only to receive the quitActivity click.
    view = Utils.findRequiredView(source, R.id.input_test_bg, "method 'quitActivity'");
    inputTestBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.quitActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of acting on views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.testET = null;
    target.adContainer = null;
    target.keyboardUp = null;
    target.cancelButton = null;
    target.followUs = null;
    target.inputAdLayout = null;

    // Removing the listeners drops the views' references to the activity.
    keyboardUpView.setOnClickListener(null);
    keyboardUpView = null;
    inputTestBgView.setOnClickListener(null);
    inputTestBgView = null;

    this.target = null;
  }
}
