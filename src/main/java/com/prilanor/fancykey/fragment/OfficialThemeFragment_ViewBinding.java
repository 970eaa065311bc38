/*
 * Connects OfficialThemeFragment's three view fields and its refresh click to the inflated layout,
 * and undoes that in unbind. The constructor looks up each view by id and fails if one is missing
 * or of the wrong type. unbind clears the fields and the click listener, and a second call throws
 * because target is already null.
 */
package com.prilanor.fancykey.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.wang.avi.AVLoadingIndicatorView;

public class OfficialThemeFragment_ViewBinding<T extends OfficialThemeFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View refreshView;

  @UiThread
  public OfficialThemeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.themeFlowView = Utils.findRequiredViewAsType(source, R.id.theme_flow, "field 'themeFlowView'", RecyclerView.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    target.noDataLin = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataLin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refreshClick'");
    refreshView = view;
    // DebouncingOnClickListener ignores clicks that come right after one just handled, so quick
    // repeated taps start fewer reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.themeFlowView = null;
    target.loadingIndicatorView = null;
    target.noDataLin = null;

    refreshView.setOnClickListener(null);
    refreshView = null;

    this.target = null;
  }
}
