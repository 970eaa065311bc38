/*
 * Looks up keyboardPanel and menuBarView in the source view and assigns them to
 * CustomLandscapeKeyboardView, failing if either id is missing. unbind sets both back to null and
 * throws if it is called a second time.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;

public class CustomLandscapeKeyboardView_ViewBinding<T extends CustomLandscapeKeyboardView> implements Unbinder {
  protected T target;

  @UiThread
  public CustomLandscapeKeyboardView_ViewBinding(T target, View source) {
    this.target = target;

    target.keyboardPanel = Utils.findRequiredViewAsType(source, R.id.keyboard_panel, "field 'keyboardPanel'", KeyboardPanel.class);
    target.menuBarView = Utils.findRequiredViewAsType(source, R.id.menubar, "field 'menuBarView'", MenuBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.keyboardPanel = null;
    target.menuBarView = null;

    this.target = null;
  }
}
