/*
 * Binds the views of a CleanTaskView to its fields and routes clicks on the close button and the
 * progress bar to its onClick; unbind reverses this. The constructor looks up each id in source
 * and throws if a required view is missing or has the wrong type. It keeps the two clickable views
 * so their listeners can be cleared later.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class CleanTaskView_ViewBinding<T extends CleanTaskView> implements Unbinder {
  protected T target;

  private View closeView;

  private View progressView;

  @UiThread
  public CleanTaskView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.top_close, "field 'adClose' and method 'onClick'");
    target.adClose = Utils.castView(view, R.id.top_close, "field 'adClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before they reach onClick, on top
    // of the 500 ms check in CleanTaskView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.adCloseContainer = Utils.findRequiredViewAsType(source, R.id.top_close_container, "field 'adCloseContainer'", ViewGroup.class);
    target.adClean = Utils.findRequiredViewAsType(source, R.id.top_clean, "field 'adClean'", ImageView.class);
    target.cleanText = Utils.findRequiredViewAsType(source, R.id.text_clean, "field 'cleanText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progress, "field 'gradientProgressView' and method 'onClick'");
    target.gradientProgressView = Utils.castView(view, R.id.progress, "field 'gradientProgressView'", GradientProgressView.class);
    progressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adClose = null;
    target.adCloseContainer = null;
    target.adClean = null;
    target.cleanText = null;
    target.gradientProgressView = null;

    // Clearing the listeners drops the views' references to the anonymous listeners that hold
    // target.
    closeView.setOnClickListener(null);
    closeView = null;
    progressView.setOnClickListener(null);
    progressView = null;

    this.target = null;
  }
}
