/*
 * Connects InputTestActivity's annotated fields to views in its layout and routes two taps to its
 * methods. The constructor looks each view up by id and fails if a required one is missing or has
 * the wrong type. It keeps the two clickable views so that unbind can detach their listeners.
 * unbind clears every field and listener and can run only once.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.rey.material.widget.Button;

public class InputTestActivity_ViewBinding<T extends InputTestActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the background's click listener; the activity has no field
   * for this view.
   */
  private View viewInputTestBg;

  private View viewKeyboardUp;

  @UiThread
  public InputTestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.testET = Utils.findRequiredViewAsType(source, R.id.inputTest_edittext, "field 'testET'", EditText.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.multi_ad, "field 'adContainer'", CardView.class);
    // One lookup serves both the keyboardup field and the click handler, so the view is cast to
    // ImageView after it is found.
    view = Utils.findRequiredView(source, R.id.keyboard_up, "field 'keyboardup' and method 'showOrHideKeybaord'");
    target.keyboardup = Utils.castView(view, R.id.keyboard_up, "field 'keyboardup'", ImageView.class);
    viewKeyboardUp = view;
    // The debouncing listener drops a tap that follows another too quickly, then forwards the tap
    // to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOrHideKeybaord();
      }
    });
    target.cancleButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancleButton'", Button.class);
    target.inputAdLayout = Utils.findRequiredViewAsType(source, R.id.input_ll, "field 'inputAdLayout'", ViewGroup.class);
    target.followUs = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
    target.adWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'adWrap'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.input_test_bg, "method 'quitActivity'");
    viewInputTestBg = view;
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
    // A second call throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.testET = null;
    target.adContainer = null;
    target.keyboardup = null;
    target.cancleButton = null;
    target.inputAdLayout = null;
    target.followUs = null;
    target.adWrap = null;

    viewKeyboardUp.setOnClickListener(null);
    viewKeyboardUp = null;
    viewInputTestBg.setOnClickListener(null);
    viewInputTestBg = null;

    this.target = null;
  }
}
