/*
 * Wires the download dialog's view fields to views found by id in a given root view, and clears
 * them again. The constructor looks up eight required views and stores each on the target. unbind
 * nulls the same fields and drops the target, so it may run only once per binding.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;
import com.wang.avi.AVLoadingIndicatorView;

public class DownloadOfficialThemeDialog_ViewBinding<T extends DownloadOfficialThemeDialog> implements Unbinder {
  protected T target;

  @UiThread
  public DownloadOfficialThemeDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view has another type.
    // The quoted string names the field in that error.
    target.themeName = Utils.findRequiredViewAsType(source, R.id.theme_name, "field 'themeName'", RobotoTextView.class);
    target.themeImage = Utils.findRequiredViewAsType(source, R.id.theme_image, "field 'themeImage'", SimpleDraweeView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
    target.adWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'adWrap'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.themeName = null;
    target.themeImage = null;
    target.loadingView = null;
    target.downloadButton = null;
    target.cancelButton = null;
    target.progressBar = null;
    target.adContainer = null;
    target.adWrap = null;

    // Dropping the reference marks the binding as cleared for the check above.
    this.target = null;
  }
}
