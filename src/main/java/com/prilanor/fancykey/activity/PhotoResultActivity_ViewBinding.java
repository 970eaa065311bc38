/*
 * Connects PhotoResultActivity's three annotated view fields and its back() handler to the
 * inflated layout, and undoes this on unbind. Each lookup throws an exception naming the field or
 * method if the id is missing or has the wrong type.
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

public class PhotoResultActivity_ViewBinding<T extends PhotoResultActivity> implements Unbinder {
  protected T target;

  private View backIconView;

  @UiThread
  public PhotoResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);
    target.followUs = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.photo_result_linear, "field 'parentView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.result_back_icon, "method 'back'");
    backIconView = view;
    // The debouncing listener drops clicks that follow each other too closely, so a double tap
    // does not run back() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adLayout = null;
    target.followUs = null;
    target.parentView = null;

    // Detaching the listener means the back icon no longer refers to the activity.
    backIconView.setOnClickListener(null);
    backIconView = null;

    this.target = null;
  }
}
