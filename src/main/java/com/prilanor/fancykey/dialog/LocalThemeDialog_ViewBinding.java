/*
 * Copies five views from the local theme dialog's layout into the fields of a LocalThemeDialog and
 * clears them on unbind. Each lookup uses findRequiredViewAsType, which throws when the id is
 * absent or the view has another type; the preview field comes from id no_ad. unbind can run once,
 * and a second call throws IllegalStateException.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class LocalThemeDialog_ViewBinding<T extends LocalThemeDialog> implements Unbinder {
  protected T target;

  @UiThread
  public LocalThemeDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);
    target.setThemeTv = Utils.findRequiredViewAsType(source, R.id.set_tv, "field 'setThemeTv'", RobotoTextView.class);
    target.editThemeTv = Utils.findRequiredViewAsType(source, R.id.edit_tv, "field 'editThemeTv'", RobotoTextView.class);
    target.deleteThemeTv = Utils.findRequiredViewAsType(source, R.id.trash_tv, "field 'deleteThemeTv'", RobotoTextView.class);
    target.previewView = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'previewView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Detects a repeat unbind through the target reference, which is cleared only at the end of
    // this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adLayout = null;
    target.setThemeTv = null;
    target.editThemeTv = null;
    target.deleteThemeTv = null;
    target.previewView = null;

    // Cleared after the fields so the check above catches a second call.
    this.target = null;
  }
}
