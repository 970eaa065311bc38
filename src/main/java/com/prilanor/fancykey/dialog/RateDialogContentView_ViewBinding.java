/*
 * Copies the five star images from the rate layout into the fields of a RateDialogContentView and
 * clears them on unbind. Lookups throw if an id is missing or is not an ImageView. unbind works
 * once, and a later call throws IllegalStateException.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class RateDialogContentView_ViewBinding<T extends RateDialogContentView> implements Unbinder {
  protected T target;

  @UiThread
  public RateDialogContentView_ViewBinding(T target, View source) {
    this.target = target;

    target.star1 = Utils.findRequiredViewAsType(source, R.id.star1, "field 'star1'", ImageView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.star2, "field 'star2'", ImageView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.star3, "field 'star3'", ImageView.class);
    target.star4 = Utils.findRequiredViewAsType(source, R.id.star4, "field 'star4'", ImageView.class);
    target.star5 = Utils.findRequiredViewAsType(source, R.id.star5, "field 'star5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; it is cleared only after the star fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;

    this.target = null;
  }
}
