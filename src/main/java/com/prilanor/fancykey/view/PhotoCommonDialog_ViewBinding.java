/*
 * Binds the common dialog's title, content, button area and content layout from a root view, and
 * clears them on unbind. Each lookup fails if its view is missing or of another type.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class PhotoCommonDialog_ViewBinding<T extends PhotoCommonDialog> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoCommonDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Failure messages quote the field name to point at the broken binding.
    target.title = Utils.findRequiredViewAsType(source, R.id.common_dialog_title, "field 'title'", RobotoTextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.common_dialog_content, "field 'content'", RobotoTextView.class);
    target.buttonArea = Utils.findRequiredViewAsType(source, R.id.common_dialog_button_area, "field 'buttonArea'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.content = null;
    target.buttonArea = null;
    target.contentLayout = null;

    // Clearing target is what makes the check above fail if the binding is reused.
    this.target = null;
  }
}
