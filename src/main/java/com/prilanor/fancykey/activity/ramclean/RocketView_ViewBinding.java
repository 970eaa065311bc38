/*
 * Assigns the sky, rocket and rocketTail fields of a RocketView from the given source view and
 * nulls them on unbind, after which this binding holds no target.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class RocketView_ViewBinding<T extends RocketView> implements Unbinder {
  protected T target;

  @UiThread
  public RocketView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or its view is not an ImageView.
    target.sky = Utils.findRequiredViewAsType(source, R.id.sky, "field 'sky'", ImageView.class);
    target.rocket = Utils.findRequiredViewAsType(source, R.id.rocket, "field 'rocket'", ImageView.class);
    target.rocketTail = Utils.findRequiredViewAsType(source, R.id.rocketTail, "field 'rocketTail'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Unbinding twice throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sky = null;
    target.rocket = null;
    target.rocketTail = null;

    this.target = null;
  }
}
