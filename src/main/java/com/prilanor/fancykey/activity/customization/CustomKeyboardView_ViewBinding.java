/*
 * Connects a CustomKeyboardView to the keyboard panel and menu bar found under a source view. The
 * constructor fills those fields, and unbind clears them; unbind may run only once per binding.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;

public class CustomKeyboardView_ViewBinding<T extends CustomKeyboardView> implements Unbinder {
  protected T target;

  @UiThread
  public CustomKeyboardView_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife fails here if no view with that id exists or the view has another type.
    target.keyboardPanel = Utils.findRequiredViewAsType(source, R.id.keyboard_panel, "field 'keyboardPanel'", KeyboardPanel.class);
    target.menuBarView = Utils.findRequiredViewAsType(source, R.id.menubar, "field 'menuBarView'", MenuBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.keyboardPanel = null;
    target.menuBarView = null;

    this.target = null;
  }
}
