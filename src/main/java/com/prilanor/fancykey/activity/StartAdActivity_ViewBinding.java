/*
 * Binds StartAdActivity's ad container and close button from the given root view in the
 * constructor, and clears both fields in unbind. A second unbind throws IllegalStateException
 * because target is nulled by the first.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class StartAdActivity_ViewBinding<T extends StartAdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public StartAdActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type to exist under source.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeView'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adLayout = null;
    target.closeView = null;

    this.target = null;
  }
}
