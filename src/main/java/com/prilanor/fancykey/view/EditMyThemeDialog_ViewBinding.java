/*
 * Binds the edit dialog's fields to views under a root view and routes taps on the set, share and
 * delete areas to the dialog's handler methods. The three clickable views are also kept here so
 * unbind can detach their listeners, after which every field on the target is nulled.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

public class EditMyThemeDialog_ViewBinding<T extends EditMyThemeDialog> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listeners installed here.
   */
  private View setIconView;
  private View shareIconView;
  private View deleteIconView;

  @UiThread
  public EditMyThemeDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.noAdView = Utils.findRequiredViewAsType(source, R.id.no_ad, "field 'noAdView'", SimpleDraweeView.class);
    View setIconView;
    // The view is found once, then both stored as the field and kept as a raw reference. The
    // failure message names the field and the method together.
    target.setIcon = Utils.castView(setIconView = Utils.findRequiredView(source, R.id.set_icon, "field 'setIcon' and method 'setTheme'"), R.id.set_icon, "field 'setIcon'", ViewGroup.class);
    this.setIconView = setIconView;
    // The debouncing listener collapses rapid repeated taps, so a quick double tap does not call
    // setTheme twice.
    setIconView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setTheme();
      }
    });
    View shareIconView;
    target.shareIcon = Utils.castView(shareIconView = Utils.findRequiredView(source, R.id.share_icon, "field 'shareIcon' and method 'shareTheme'"), R.id.share_icon, "field 'shareIcon'", ViewGroup.class);
    this.shareIconView = shareIconView;
    shareIconView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.shareTheme();
      }
    });
    View deleteIconView;
    target.deleteIcon = Utils.castView(deleteIconView = Utils.findRequiredView(source, R.id.delete_icon, "field 'deleteIcon' and method 'deleteTheme'"), R.id.delete_icon, "field 'deleteIcon'", ViewGroup.class);
    this.deleteIconView = deleteIconView;
    deleteIconView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.deleteTheme();
      }
    });
    // Views without handlers are found and cast in one step.
    target.deleteIconIV = Utils.findRequiredViewAsType(source, R.id.delete_icon_iv, "field 'deleteIconIV'", ImageView.class);
    target.deleteTV = Utils.findRequiredViewAsType(source, R.id.delete_tv, "field 'deleteTV'", TextView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_view_container, "field 'topContainer'", RelativeLayout.class);
    target.editContainer = Utils.findRequiredViewAsType(source, R.id.edit_linear, "field 'editContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noAdView = null;
    target.setIcon = null;
    target.shareIcon = null;
    target.deleteIcon = null;
    target.deleteIconIV = null;
    target.deleteTV = null;
    target.topContainer = null;
    target.editContainer = null;

    // Removing the listeners stops a later tap from calling into the released dialog.
    this.setIconView.setOnClickListener(null);
    this.setIconView = null;
    this.shareIconView.setOnClickListener(null);
    this.shareIconView = null;
    this.deleteIconView.setOnClickListener(null);
    this.deleteIconView = null;

    this.target = null;
  }
}
