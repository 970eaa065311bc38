/*
 * Connects a ThemeSaveDialog to its views. It stores the title and preview views, and finds the
 * later and ok buttons once each, both to fill their fields and to send their clicks to the
 * dialog's onClick, which tells them apart by id. unbind clears the fields and listeners, and it
 * may run only once.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeSaveDialog_ViewBinding<T extends ThemeSaveDialog> implements Unbinder {
  protected T target;

  /**
   * Both click views are kept so that unbind can detach their listeners.
   */
  private View laterClickView;

  private View okClickView;

  @UiThread
  public ThemeSaveDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.common_dialog_title, "field 'title'", RobotoTextView.class);
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImage'", SimpleDraweeView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'onClick'");
    // The view found above is cast for the field, so the field and the listener share one
    // instance.
    target.later = Utils.castView(view, R.id.later, "field 'later'", Button.class);
    laterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", Button.class);
    okClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.previewImage = null;
    target.later = null;
    target.ok = null;

    laterClickView.setOnClickListener(null);
    laterClickView = null;
    okClickView.setOnClickListener(null);
    okClickView = null;

    this.target = null;
  }
}
