/*
 * Fills the five bound view fields of a ToolsPanel from a source view, and unbind sets them back
 * to null.
 */
package com.prilanor.fancykey.keyboard.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.rey.material.widget.Button;

public class ToolsPanel_ViewBinding<T extends ToolsPanel> implements Unbinder {
  protected T target;

  @UiThread
  public ToolsPanel_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing view, or a view of the wrong type for the typed lookups,
    // makes binding fail with the field name in the message.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_tools, "field 'frameLayout'", FrameLayout.class);
    target.selectorBtn = Utils.findRequiredViewAsType(source, R.id.tab_selector, "field 'selectorBtn'", Button.class);
    target.clipboardBtn = Utils.findRequiredViewAsType(source, R.id.tab_clipboard, "field 'clipboardBtn'", Button.class);
    target.selectorInd = Utils.findRequiredView(source, R.id.indicator_selector, "field 'selectorInd'");
    target.clipboardInd = Utils.findRequiredView(source, R.id.indicator_clipboard, "field 'clipboardInd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the target is dropped after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayout = null;
    target.selectorBtn = null;
    target.clipboardBtn = null;
    target.selectorInd = null;
    target.clipboardInd = null;

    this.target = null;
  }
}
