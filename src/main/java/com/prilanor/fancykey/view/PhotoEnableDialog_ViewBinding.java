/*
 * Connects PhotoEnableDialog's annotated fields and click handlers to the views of its inflated
 * layout. The constructor looks up each required id in the source view, stores the text views and
 * button containers on the target, and routes taps to clickFirstBtn and clickSecondBtn. unbind
 * reverses all of this, and may be called only once.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class PhotoEnableDialog_ViewBinding<T extends PhotoEnableDialog> implements Unbinder {
  protected T target;

  /**
   * The button views are kept here so that unbind can detach their listeners after the target's
   * fields have been cleared.
   */
  private View firstButtonView;
  private View secondButtonView;

  @UiThread
  public PhotoEnableDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.firstText = Utils.findRequiredViewAsType(source, R.id.first_tv, "field 'firstText'", TextView.class);
    target.secondText = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'secondText'", TextView.class);
    View view;
    // A single lookup serves both the field and the click handler. If the id is absent, the lookup
    // fails with the quoted description.
    view = Utils.findRequiredView(source, R.id.first_btn, "field 'firstBtn' and method 'clickFirstBtn'");
    target.firstBtn = Utils.castView(view, R.id.first_btn, "field 'firstBtn'", ViewGroup.class);
    firstButtonView = view;
    // The debouncing listener drops rapid repeat taps before forwarding a click to the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFirstBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.second_btn, "field 'secondBtn' and method 'clickSecondBtn'");
    target.secondBtn = Utils.castView(view, R.id.second_btn, "field 'secondBtn'", ViewGroup.class);
    secondButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSecondBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstText = null;
    target.secondText = null;
    target.firstBtn = null;
    target.secondBtn = null;

    firstButtonView.setOnClickListener(null);
    firstButtonView = null;
    secondButtonView.setOnClickListener(null);
    secondButtonView = null;

    this.target = null;
  }
}
