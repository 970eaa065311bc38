/*
 * Binds PhotoStartAdActivity's adLayout and closeView fields to the inflated layout and clears
 * them on unbind. No click handlers are wired here, because the activity sets its own close
 * listener. A second unbind call throws.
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

public class PhotoStartAdActivity_ViewBinding<T extends PhotoStartAdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoStartAdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adLayout = null;
    target.closeView = null;

    this.target = null;
  }
}
