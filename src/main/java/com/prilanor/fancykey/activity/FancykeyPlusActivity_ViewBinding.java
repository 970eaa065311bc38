/*
 * Binds FancykeyPlusActivity's purchase views and routes their clicks to its onClick(View), and
 * unbind undoes the wiring. The constructor finds each view by id under source, casts it to the
 * field's type and assigns it to the target. Six views also receive a debouncing click listener,
 * and the binding keeps its own reference to each one. A single unbind call clears the fields,
 * detaches the listeners and drops the target; calling it again throws.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.PurchaseCardView;
import com.prilanor.fancykey.views.RobotoTextView;

public class FancykeyPlusActivity_ViewBinding<T extends FancykeyPlusActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, and that null is what the repeat-call guard
   * tests.
   */
  protected T target;

  /**
   * These references let unbind detach listeners after the target's fields are gone. The
   * background view is reachable only through viewFancyPlusBg, because the activity declares no
   * field for it.
   */
  private View viewRestoreRemoveAd;

  private View viewMonth;

  private View viewHalfYear;

  private View viewYear;

  private View viewTryIt;

  private View viewFancyPlusBg;

  @UiThread
  public FancykeyPlusActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is missing under source or the view's type does not match, the required lookup
    // throws with the field name, so layout mismatches surface as soon as ButterKnife.bind runs.
    target.purchaseContainer = Utils.findRequiredViewAsType(source, R.id.purchase_container, "field 'purchaseContainer'", ViewGroup.class);
    // Finding and casting separately lets the same View be stored on the target and kept here for
    // its listener.
    view = Utils.findRequiredView(source, R.id.restore_remove_ad_click_view, "field 'restoreRemoveAdsClickView' and method 'onClick'");
    target.restoreRemoveAdsClickView = Utils.castView(view, R.id.restore_remove_ad_click_view, "field 'restoreRemoveAdsClickView'", RelativeLayout.class);
    viewRestoreRemoveAd = view;
    // Rapid repeat taps are dropped by the debouncing listener, so a double tap reaches onClick
    // only once, for example on try-it, which starts a purchase.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.alreadyRemoveAd = Utils.findRequiredViewAsType(source, R.id.already_remove_ad, "field 'alreadyRemoveAd'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.month_btn, "field 'monthView' and method 'onClick'");
    target.monthView = Utils.castView(view, R.id.month_btn, "field 'monthView'", PurchaseCardView.class);
    viewMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.half_year_btn, "field 'halfYearView' and method 'onClick'");
    target.halfYearView = Utils.castView(view, R.id.half_year_btn, "field 'halfYearView'", PurchaseCardView.class);
    viewHalfYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.year_btn, "field 'oneYearView' and method 'onClick'");
    target.oneYearView = Utils.castView(view, R.id.year_btn, "field 'oneYearView'", PurchaseCardView.class);
    viewYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.try_it, "field 'tryIt' and method 'onClick'");
    target.tryIt = Utils.castView(view, R.id.try_it, "field 'tryIt'", RobotoTextView.class);
    viewTryIt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The background gets a listener only; its clicks reach onClick, which finishes the activity.
    view = Utils.findRequiredView(source, R.id.fancy_plus_bg, "method 'onClick'");
    viewFancyPlusBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.purchaseContainer = null;
    target.restoreRemoveAdsClickView = null;
    target.alreadyRemoveAd = null;
    target.monthView = null;
    target.halfYearView = null;
    target.oneYearView = null;
    target.tryIt = null;

    // The binding detaches listeners through its own references because the target fields are null
    // by now. This drops the anonymous listeners that capture the activity.
    viewRestoreRemoveAd.setOnClickListener(null);
    viewRestoreRemoveAd = null;
    viewMonth.setOnClickListener(null);
    viewMonth = null;
    viewHalfYear.setOnClickListener(null);
    viewHalfYear = null;
    viewYear.setOnClickListener(null);
    viewYear = null;
    viewTryIt.setOnClickListener(null);
    viewTryIt = null;
    viewFancyPlusBg.setOnClickListener(null);
    viewFancyPlusBg = null;

    // Nulling target last arms the repeat-call guard.
    this.target = null;
  }
}
