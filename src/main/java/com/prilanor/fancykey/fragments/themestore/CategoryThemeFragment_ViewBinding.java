/*
 * Connects CategoryThemeFragment to its inflated layout. The constructor looks up the list, the
 * loading indicator and the no-data view by id and stores them in the fragment's fields, then
 * makes the refresh view call refreshData. unbind undoes all of this, and the fragment calls it
 * from onDestroy.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.wang.avi.AVLoadingIndicatorView;

public class CategoryThemeFragment_ViewBinding<T extends CategoryThemeFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  protected T target;

  private View refreshView;

  @UiThread
  public CategoryThemeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.themeFlowView = Utils.findRequiredViewAsType(source, R.id.theme_flow, "field 'themeFlowView'", RecyclerView.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    target.noDataView = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refreshData'");
    refreshView = view;
    // Clicks pass through DebouncingOnClickListener, which drops rapid repeat clicks, before
    // reaching refreshData.
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.themeFlowView = null;
    target.loadingIndicatorView = null;
    target.noDataView = null;

    // Removing the listener keeps later clicks from reaching the fragment.
    refreshView.setOnClickListener(null);
    refreshView = null;

    this.target = null;
  }
}
