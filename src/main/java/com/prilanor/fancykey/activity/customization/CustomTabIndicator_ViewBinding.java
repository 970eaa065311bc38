/*
 * Connects a CustomTabIndicator to its two arrow buttons, indicator ball and icon container found
 * under a source view. unbind clears those fields again and may run only once.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class CustomTabIndicator_ViewBinding<T extends CustomTabIndicator> implements Unbinder {
  protected T target;

  @UiThread
  public CustomTabIndicator_ViewBinding(T target, View source) {
    this.target = target;

    target.leftButton = Utils.findRequiredViewAsType(source, R.id.arrow_left, "field 'leftButton'", Button.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.arrow_right, "field 'rightButton'", Button.class);
    // The ball is bound as a plain View; CustomTabIndicator only animates its translation and
    // scale, which View provides.
    target.currentIndicator = Utils.findRequiredView(source, R.id.bg_ball, "field 'currentIndicator'");
    target.indicatorItems = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicatorItems'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftButton = null;
    target.rightButton = null;
    target.currentIndicator = null;
    target.indicatorItems = null;

    this.target = null;
  }
}
