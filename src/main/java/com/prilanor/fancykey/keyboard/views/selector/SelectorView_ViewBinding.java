/*
 * Connects SelectorView's annotated fields and click methods to the views of its inflated layout.
 * The constructor looks up each required view by id, casts it and stores it on the target. For the
 * four icon buttons it also keeps the view and installs a DebouncingOnClickListener that calls the
 * matching click method. Utils throws when a required view is missing or has the wrong type.
 * unbind reverses every assignment and may be called only once.
 */
package com.prilanor.fancykey.keyboard.views.selector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.views.DirectionView;
import com.prilanor.fancykey.views.SettingIconView;

public class SelectorView_ViewBinding<T extends SelectorView> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each button view is kept only so that unbind can remove its click listener.
   */
  private View copyView;

  private View pasteView;

  private View selectAllView;

  private View deleteView;

  @UiThread
  public SelectorView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method and is used in the error if the view is
    // absent.
    view = Utils.findRequiredView(source, R.id.siv_copy, "field 'copyBtn' and method 'clickCopy'");
    target.copyBtn = Utils.castView(view, R.id.siv_copy, "field 'copyBtn'", SettingIconView.class);
    copyView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a double
    // tap runs clickCopy once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_paste, "field 'pasteBtn' and method 'clickPaste'");
    target.pasteBtn = Utils.castView(view, R.id.siv_paste, "field 'pasteBtn'", SettingIconView.class);
    pasteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPaste();
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_select_all, "field 'selectAllBtn' and method 'clickSelectAllOrCut'");
    target.selectAllBtn = Utils.castView(view, R.id.siv_select_all, "field 'selectAllBtn'", SettingIconView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAllOrCut();
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_delete, "field 'deleteBtn' and method 'clickDelete'");
    target.deleteBtn = Utils.castView(view, R.id.siv_delete, "field 'deleteBtn'", SettingIconView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    // These views get fields only and no listeners.
    target.directionView = Utils.findRequiredViewAsType(source, R.id.direction_panel, "field 'directionView'", DirectionView.class);
    target.selectAllOrCutTv = Utils.findRequiredViewAsType(source, R.id.tv_select_all_or_cut, "field 'selectAllOrCutTv'", TextView.class);
    target.copyTv = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'copyTv'", TextView.class);
    target.pasteTv = Utils.findRequiredViewAsType(source, R.id.tv_paste, "field 'pasteTv'", TextView.class);
    target.deleteTv = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'deleteTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.copyBtn = null;
    target.pasteBtn = null;
    target.selectAllBtn = null;
    target.deleteBtn = null;
    target.directionView = null;
    target.selectAllOrCutTv = null;
    target.copyTv = null;
    target.pasteTv = null;
    target.deleteTv = null;

    // Clearing the listeners stops the button views from calling into the target after unbinding.
    copyView.setOnClickListener(null);
    copyView = null;
    pasteView.setOnClickListener(null);
    pasteView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
