/*
 * Connects ChargeLockActivity to its layout for ButterKnife: ButterKnife.bind builds this class,
 * and the constructor looks up each view by id in source and stores it in the activity's
 * package-visible field. The Utils lookups throw when a view is missing or has the wrong type.
 * unbind nulls every field and then the target, so a second unbind fails instead of silently
 * passing.
 */
package com.prilanor.fancykey.activity.chargelock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.PhoneStatusView;
import com.prilanor.fancykey.views.RobotoTextView;
import com.prilanor.fancykey.views.ShimmerLayout;

public class ChargeLockActivity_ViewBinding<T extends ChargeLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChargeLockActivity_ViewBinding(T target, View source) {
    // Held so unbind can reach the same activity and detect whether it has already run.
    this.target = target;

    // The quoted field name goes into the exception message when the id is missing or the view has
    // another type.
    target.chargeDate = Utils.findRequiredViewAsType(source, R.id.charge_date, "field 'chargeDate'", TextView.class);
    target.chargeTime = Utils.findRequiredViewAsType(source, R.id.charge_time, "field 'chargeTime'", TextView.class);
    target.shimmerContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerContainer'", ShimmerLayout.class);
    // No type is given here because the field's declared type is plain View.
    target.chargeMenu = Utils.findRequiredView(source, R.id.charge_menu, "field 'chargeMenu'");
    target.settingMenu = Utils.findRequiredView(source, R.id.menu_about, "field 'settingMenu'");
    target.menuContent = Utils.findRequiredViewAsType(source, R.id.menu_content, "field 'menuContent'", LinearLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", ViewGroup.class);
    target.phoneStatusView = Utils.findRequiredViewAsType(source, R.id.phone_status, "field 'phoneStatusView'", PhoneStatusView.class);
    target.moveView = Utils.findRequiredViewAsType(source, R.id.moveView, "field 'moveView'", ViewGroup.class);
    target.mopubAdView = Utils.findRequiredViewAsType(source, R.id.native_outer_view, "field 'mopubAdView'", ViewGroup.class);
    target.mopubMainImg = Utils.findRequiredViewAsType(source, R.id.native_main_image, "field 'mopubMainImg'", SimpleDraweeView.class);
    target.mopubTitleView = Utils.findRequiredViewAsType(source, R.id.native_title, "field 'mopubTitleView'", RobotoTextView.class);
    target.mopubInfoView = Utils.findRequiredViewAsType(source, R.id.native_text, "field 'mopubInfoView'", RobotoTextView.class);
    target.mopubIconView = Utils.findRequiredViewAsType(source, R.id.native_privacy_information_icon_image, "field 'mopubIconView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed. ChargeLockActivity calls it once, from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chargeDate = null;
    target.chargeTime = null;
    target.shimmerContainer = null;
    target.chargeMenu = null;
    target.settingMenu = null;
    target.menuContent = null;
    target.adContainer = null;
    target.phoneStatusView = null;
    target.moveView = null;
    target.mopubAdView = null;
    target.mopubMainImg = null;
    target.mopubTitleView = null;
    target.mopubInfoView = null;
    target.mopubIconView = null;

    // Clearing the target lets a repeated call hit the check above.
    this.target = null;
  }
}
