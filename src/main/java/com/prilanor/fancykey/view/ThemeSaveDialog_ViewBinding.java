/*
 * Connects ThemeSaveDialog's title, preview image and two buttons to the views of its layout. Taps
 * on either button are forwarded to the dialog's single onClick, which tells the buttons apart by
 * view id. unbind clears the fields and listeners and may run only once.
 */
package com.prilanor.fancykey.view;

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
   * The button views are kept so that unbind can remove their click listeners after the target's
   * fields are nulled.
   */
  private View laterButtonView;
  private View okButtonView;

  @UiThread
  public ThemeSaveDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.common_dialog_title, "field 'title'", RobotoTextView.class);
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImage'", SimpleDraweeView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'onClick'");
    target.later = Utils.castView(view, R.id.later, "field 'later'", Button.class);
    laterButtonView = view;
    // Both listeners pass the tapped view along, because onClick switches on its id. The
    // debouncing base class drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", Button.class);
    okButtonView = view;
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
    // A second unbind call throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.previewImage = null;
    target.later = null;
    target.ok = null;

    laterButtonView.setOnClickListener(null);
    laterButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;

    this.target = null;
  }
}
