/*
 * Binds VoiceInputInstallationActivity's later and download buttons from source, and sends clicks
 * on either one to installVoiceInput along with the clicked view. unbind clears both fields,
 * detaches both listeners and then drops target; a second call throws IllegalStateException.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.rey.material.widget.Button;

public class VoiceInputInstallationActivity_ViewBinding<T extends VoiceInputInstallationActivity> implements Unbinder {
  protected T target;

  private View laterButtonView;
  private View downloadButtonView;

  @UiThread
  public VoiceInputInstallationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View btn_later = Utils.findRequiredView(source, R.id.btn_later, "field 'btnLater' and method 'installVoiceInput'");
    // Both buttons are cast to the material library's Button rather than the platform one, so the
    // activity's fields must be of that type.
    target.btnLater = Utils.castView(btn_later, R.id.btn_later, "field 'btnLater'", Button.class);
    this.laterButtonView = btn_later;
    btn_later.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.installVoiceInput(p0);
      }
    });
    View btn_download = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'installVoiceInput'");
    target.btnDownload = Utils.castView(btn_download, R.id.btn_download, "field 'btnDownload'", Button.class);
    this.downloadButtonView = btn_download;
    btn_download.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.installVoiceInput(p0);
      }
    });
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLater = null;
    target.btnDownload = null;

    // The listeners are removed through the saved views because the activity's fields were nulled
    // just above.
    laterButtonView.setOnClickListener(null);
    laterButtonView = null;
    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;

    this.target = null;
  }
}
