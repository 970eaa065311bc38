/*
 * Fills the five view fields of a RippleView from an inflated view tree and clears them again on
 * unbind. The constructor must run once the layout holding these ids exists, because each lookup
 * fails if an id is missing or its view is not of the requested type. Unbind may run only once per
 * binding.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class RippleView_ViewBinding<T extends RippleView> implements Unbinder {
  protected T target;

  @UiThread
  public RippleView_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when this lookup fails.
    target.rippleOut = Utils.findRequiredViewAsType(source, R.id.ripple_out, "field 'rippleOut'", ImageView.class);
    target.rippleMiddle = Utils.findRequiredViewAsType(source, R.id.ripple_middle, "field 'rippleMiddle'", ImageView.class);
    target.rippleIn = Utils.findRequiredViewAsType(source, R.id.ripple_in, "field 'rippleIn'", ImageView.class);
    target.rippleComplete = Utils.findRequiredViewAsType(source, R.id.ripple_complete, "field 'rippleComplete'", ImageView.class);
    target.textComplete = Utils.findRequiredViewAsType(source, R.id.text_complete, "field 'textComplete'", RobotoTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind hits this check, because the target reference is cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rippleOut = null;
    target.rippleMiddle = null;
    target.rippleIn = null;
    target.rippleComplete = null;
    target.textComplete = null;

    this.target = null;
  }
}
