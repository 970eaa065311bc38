/*
 * Binds the disclaimer dialog's confirm button, title and content, and sends taps on the confirm
 * button to the dialog's confirm method through a debouncing listener.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class PhotoDisclaimerDialog_ViewBinding<T extends PhotoDisclaimerDialog> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View confirmView;

  @UiThread
  public PhotoDisclaimerDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View confirmView;
    // One lookup serves both the field and the click target, and the message names both.
    target.confirmBtn = Utils.castView(confirmView = Utils.findRequiredView(source, R.id.disclaimer_confirm, "field 'confirmBtn' and method 'confirm'"), R.id.disclaimer_confirm, "field 'confirmBtn'", TextView.class);
    this.confirmView = confirmView;
    confirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.confirm();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.disclaimer_title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.disclaimer_content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.confirmBtn = null;
    target.title = null;
    target.content = null;

    // Detaching the listener stops a later tap from calling confirm on a released dialog.
    this.confirmView.setOnClickListener(null);
    this.confirmView = null;

    this.target = null;
  }
}
