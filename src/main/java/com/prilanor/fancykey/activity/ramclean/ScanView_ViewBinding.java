/*
 * Assigns the scan ImageView of a ScanView from the source view and nulls it on unbind. Unbind
 * works once, and a second call then throws because the target is cleared.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class ScanView_ViewBinding<T extends ScanView> implements Unbinder {
  protected T target;

  @UiThread
  public ScanView_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if R.id.scan is missing from the source view or is not an ImageView.
    target.scan = Utils.findRequiredViewAsType(source, R.id.scan, "field 'scan'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scan = null;

    this.target = null;
  }
}
