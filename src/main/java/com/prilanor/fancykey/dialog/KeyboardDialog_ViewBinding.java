/*
 * Copies views from a dialog layout into the fields of a KeyboardDialog, and clears them again on
 * unbind. The constructor looks up each id under the source view with the Utils helpers, which
 * throw when a view is missing or, for the typed lookups, has the wrong type, so a layout mismatch
 * fails at construction. unbind nulls every bound field and then the target reference. It works
 * only once, because a second call finds the target already null and throws IllegalStateException.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class KeyboardDialog_ViewBinding<T extends KeyboardDialog> implements Unbinder {
  /**
   * Holds the dialog until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public KeyboardDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.ivDialogBg = Utils.findRequiredViewAsType(source, R.id.iv_dialog_bg, "field 'ivDialogBg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'title'", TextView.class);
    target.agreeBtn = Utils.findRequiredViewAsType(source, R.id.btn_dialog_agree, "field 'agreeBtn'", Button.class);
    target.agreeBg = Utils.findRequiredViewAsType(source, R.id.bg_agree, "field 'agreeBg'", ImageView.class);
    target.disagreeBtn = Utils.findRequiredViewAsType(source, R.id.btn_dialog_disagree, "field 'disagreeBtn'", Button.class);
    target.disagreeBg = Utils.findRequiredViewAsType(source, R.id.bg_disagree, "field 'disagreeBg'", ImageView.class);
    // agreeView and disagreeView use the untyped lookup, so any view class with these ids is
    // accepted and the fields stay plain Views.
    target.agreeView = Utils.findRequiredView(source, R.id.layout_agree, "field 'agreeView'");
    target.disagreeView = Utils.findRequiredView(source, R.id.layout_disagree, "field 'disagreeView'");
    target.barSpace = Utils.findRequiredViewAsType(source, R.id.bar_space, "field 'barSpace'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; the null check relies on the target being cleared at the end
    // of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;
    target.ivDialogBg = null;
    target.title = null;
    target.agreeBtn = null;
    target.agreeBg = null;
    target.disagreeBtn = null;
    target.disagreeBg = null;
    target.agreeView = null;
    target.disagreeView = null;
    target.barSpace = null;
    // Cleared last, after the fields, so that a repeat call is caught by the check above.
    this.target = null;
  }
}
