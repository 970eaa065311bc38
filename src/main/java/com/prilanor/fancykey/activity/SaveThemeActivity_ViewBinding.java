/*
 * Assigns SaveThemeActivity's ad container and follow-us image from the source view and wires the
 * result_back_icon view to back(), throwing with the field or method name when an id is missing.
 * The debouncing listener means a quick double tap runs back() once. unbind clears the fields,
 * detaches the listener, and throws if it has already run.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

public class SaveThemeActivity_ViewBinding<T extends SaveThemeActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can remove the listener from the same view.
   */
  private View backButton;

  @UiThread
  public SaveThemeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.parentView = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'parentView'", ViewGroup.class);
    target.followUs = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.result_back_icon, "method 'back'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parentView = null;
    target.followUs = null;

    backButton.setOnClickListener(null);
    backButton = null;

    this.target = null;
  }
}
