/*
 * Binds MoreThemesActivity's title, theme grid and loading indicator to its layout and routes the
 * return button to goBack. The return view is kept privately so that unbind can detach its
 * listener. unbind clears the three fields and throws if it is called twice.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;
import com.wang.avi.AVLoadingIndicatorView;

public class MoreThemesActivity_ViewBinding<T extends MoreThemesActivity> implements Unbinder {
  protected T target;

  private View viewReturn;

  @UiThread
  public MoreThemesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", RobotoTextView.class);
    target.themeFlowView = Utils.findRequiredViewAsType(source, R.id.theme_flow, "field 'themeFlowView'", RecyclerView.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.return_iv, "method 'goBack'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.titleTv = null;
    // The activity's late theme callbacks test this field for null to skip work after unbinding.
    target.themeFlowView = null;
    target.loadingIndicatorView = null;

    viewReturn.setOnClickListener(null);
    viewReturn = null;

    this.target = null;
  }
}
