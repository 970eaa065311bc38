/*
 * Assigns ResourceDownloadDialogActivity's annotated view fields from the source view and routes
 * clicks on the close view to closeDialog. Each lookup throws, naming the field or method, when
 * its id is missing. unbind nulls the fields, detaches the listener, and refuses to run twice.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class ResourceDownloadDialogActivity_ViewBinding<T extends ResourceDownloadDialogActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it installs.
   */
  private View closeButton;

  @UiThread
  public ResourceDownloadDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adLayout'", ViewGroup.class);
    target.resourceThumb = Utils.findRequiredViewAsType(source, R.id.resource_thumb, "field 'resourceThumb'", SimpleDraweeView.class);
    target.resourceMessage = Utils.findRequiredViewAsType(source, R.id.resource_mesage, "field 'resourceMessage'", RobotoTextView.class);
    target.downloadProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar, "field 'downloadProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.resource_close, "method 'closeDialog'");
    closeButton = view;
    // The debouncing listener ignores further clicks until a posted reset has run on the main
    // thread, so a quick double tap calls closeDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The nulled target marks the binding as cleared, so a second unbind throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adLayout = null;
    target.resourceThumb = null;
    target.resourceMessage = null;
    target.downloadProgressBar = null;

    closeButton.setOnClickListener(null);
    closeButton = null;

    this.target = null;
  }
}
