/*
 * Assigns SaveThemeResultActivity's set-theme label, toolbar, ad container and follow-us image
 * from the source view. Each lookup throws, naming the field, when its id is missing. No click
 * handlers are wired, so unbind only nulls the four fields and the target, and a second call is
 * rejected.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class SaveThemeResultActivity_ViewBinding<T extends SaveThemeResultActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SaveThemeResultActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.setThemeActive = Utils.findRequiredViewAsType(source, R.id.set_theme_active, "field 'setThemeActive'", RobotoTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);
    target.followUs = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means the fields are already null, so this call throws instead of clearing
    // them again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.setThemeActive = null;
    target.toolbar = null;
    target.adLayout = null;
    target.followUs = null;

    this.target = null;
  }
}
