/*
 * Connects NewThemeFragment to its layout. The constructor finds the feed RecyclerView, loading
 * indicator and no-data container by id, stores them in the fragment and wires the refresh view to
 * refreshData; unbind undoes both.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;
import com.wang.avi.AVLoadingIndicatorView;

public class NewThemeFragment_ViewBinding<T extends NewThemeFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach its click listener.
   */
  private View refreshButton;

  @UiThread
  public NewThemeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.themeFlowView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_flow, "field 'themeFlowView'", RecyclerView.class);
    target.loadingIndicatorView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    target.noDataView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataView'", ViewGroup.class);
    refreshButton = butterknife.internal.Utils.findRequiredView(source, R.id.refresh, "method 'refreshData'");
    // DebouncingOnClickListener collapses quick repeated taps before refreshData runs.
    refreshButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.themeFlowView = null;
    target.loadingIndicatorView = null;
    target.noDataView = null;

    // Removing the listener drops its reference to the fragment.
    refreshButton.setOnClickListener(null);
    refreshButton = null;

    this.target = null;
  }
}
