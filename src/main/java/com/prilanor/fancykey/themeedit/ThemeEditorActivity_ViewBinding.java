/*
 * Binds the theme editor activity's layout views into the activity's fields and wires click
 * handlers to its methods when it is constructed, and unbind undoes all of it. Each view that gets
 * a click listener is also kept in a private field here, because unbind still needs it after the
 * activity's own references are cleared. The constructor needs an inflated layout, and unbind may
 * run only once per binding.
 */
package com.prilanor.fancykey.themeedit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.view.CustomLandscapeKeyboardView;
import com.prilanor.fancykey.view.TipTextView;
import com.prilanor.fancykey.views.NoScrollViewPager;
import com.prilanor.fancykey.views.SectorProgressView;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressWarnings("UnusedParameters")
public class ThemeEditorActivity_ViewBinding<T extends ThemeEditorActivity> implements Unbinder {
  /**
   * Cleared at the end of unbind; a null value afterwards marks the binding as released.
   */
  protected T target;

  /**
   * This field and the private view fields after it exist only so that unbind can remove
   * listeners; portraitRltView and landscapeRltView have no matching activity field at all.
   */
  private View cancelView;

  private View saveView;

  private View backgroundItemView;

  private View buttonItemView;

  private View fontItemView;

  private View effectItemView;

  private View swipeItemView;

  private View soundItemView;

  private View toolCancelView;

  private View portraitRltView;

  private View landscapeRltView;

  /**
   * Each lookup throws if the id is missing from source and names the field or method in its
   * message, so a layout that lacks any of these views fails here rather than on later use.
   */
  @UiThread
  public ThemeEditorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    View view;
    // The view is found once and then cast because it serves both a field and a click method; the
    // cast throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_customize_cancel, "field 'mCancelBtn' and method 'onSaveCancelClicked'");
    target.mCancelBtn = Utils.castView(view, R.id.theme_editor_activity_customize_cancel, "field 'mCancelBtn'", ImageView.class);
    cancelView = view;
    // A debounced listener ignores further clicks, on this or any other debounced view, until a
    // runnable posted after the first click has run, so a fast double tap reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveCancelClicked(p0);
      }
    });
    // Save shares onSaveCancelClicked with cancel; the handler tells the two apart by the view it
    // receives.
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_customize_save, "field 'mSaveBtn' and method 'onSaveCancelClicked'");
    target.mSaveBtn = Utils.castView(view, R.id.theme_editor_activity_customize_save, "field 'mSaveBtn'", ImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveCancelClicked(p0);
      }
    });
    // The orientation buttons and their chosen-state icons are bound as fields only, and no click
    // handling is attached to them here.
    target.mPortraitBtn = Utils.findRequiredViewAsType(source, R.id.theme_editor_activity_portrait_btn, "field 'mPortraitBtn'", ImageView.class);
    target.mLandscapeBtn = Utils.findRequiredViewAsType(source, R.id.theme_editor_activity_landscape_btn, "field 'mLandscapeBtn'", ImageView.class);
    target.mPortraitChosenImg = Utils.findRequiredViewAsType(source, R.id.portrait_chosen_icon, "field 'mPortraitChosenImg'", ImageView.class);
    target.mLandscapeChosenImg = Utils.findRequiredViewAsType(source, R.id.landscape_chosen_icon, "field 'mLandscapeChosenImg'", ImageView.class);
    target.mEditorContainer = Utils.findRequiredViewAsType(source, R.id.theme_editor_activity_editor_container, "field 'mEditorContainer'", RelativeLayout.class);
    target.mCustomKeyboardContainer = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_container, "field 'mCustomKeyboardContainer'", RelativeLayout.class);
    target.mCustomKeyboardView = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_view, "field 'mCustomKeyboardView'", CustomLandscapeKeyboardView.class);
    // The six editing tabs are bound as plain Views, and each one routes to onEditItemClicked with
    // the clicked view.
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_background_item_btn, "field 'mBackgroundItemBtn' and method 'onEditItemClicked'");
    target.mBackgroundItemBtn = view;
    backgroundItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_button_item_btn, "field 'mButtonItemBtn' and method 'onEditItemClicked'");
    target.mButtonItemBtn = view;
    buttonItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_font_item_btn, "field 'mFontItemBtn' and method 'onEditItemClicked'");
    target.mFontItemBtn = view;
    fontItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_effect_item_btn, "field 'mEffectItemBtn' and method 'onEditItemClicked'");
    target.mEffectItemBtn = view;
    effectItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_swipe_item_btn, "field 'mSwipeItemBtn' and method 'onEditItemClicked'");
    target.mSwipeItemBtn = view;
    swipeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_sound_item_btn, "field 'mSoundItemBtn' and method 'onEditItemClicked'");
    target.mSoundItemBtn = view;
    soundItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditItemClicked(p0);
      }
    });
    // Views without handlers are found and cast in one step.
    target.mEditorRecycle = Utils.findRequiredViewAsType(source, R.id.theme_editor_activity_editor_recycle, "field 'mEditorRecycle'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.theme_editor_activity_loading, "field 'mLoadingView'", AVLoadingIndicatorView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_progress_layout, "field 'progressLayout'", LinearLayout.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_progress, "field 'progressView'", SectorProgressView.class);
    // onToolCloseClick takes no argument, so the clicked view is not passed on, unlike the other
    // handlers.
    view = Utils.findRequiredView(source, R.id.custom_tool_cancel_btn, "field 'mToolCancelBtn' and method 'onToolCloseClick'");
    target.mToolCancelBtn = Utils.castView(view, R.id.custom_tool_cancel_btn, "field 'mToolCancelBtn'", ImageView.class);
    toolCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolCloseClick();
      }
    });
    target.mToolIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.custom_tool_indicator_layout, "field 'mToolIndicatorLayout'", FrameLayout.class);
    target.mToolViewpager = Utils.findRequiredViewAsType(source, R.id.custom_tool_viewpager, "field 'mToolViewpager'", NoScrollViewPager.class);
    target.mToolLayout = Utils.findRequiredViewAsType(source, R.id.tool_layout, "field 'mToolLayout'", LinearLayout.class);
    target.clickTipText = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_click_tip_text, "field 'clickTipText'", TipTextView.class);
    // The portrait and landscape containers bind only a method; the activity holds no field for
    // them, so only this class keeps the reference.
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_portrait_rlt, "method 'onScanModeClicked'");
    portraitRltView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanModeClicked(p0);
      }
    });
    // Shares onScanModeClicked with the portrait container; the view argument tells the two apart.
    view = Utils.findRequiredView(source, R.id.theme_editor_activity_landscape_rlt, "method 'onScanModeClicked'");
    landscapeRltView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanModeClicked(p0);
      }
    });
  }

  /**
   * CallSuper requires any subclass override to call this method, so the activity's fields and
   * listeners are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws here before it would reach the already-null view
    // fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the activity's references are cleared here; the views themselves are left intact.
    target.mContainer = null;
    target.mCancelBtn = null;
    target.mSaveBtn = null;
    target.mPortraitBtn = null;
    target.mLandscapeBtn = null;
    target.mPortraitChosenImg = null;
    target.mLandscapeChosenImg = null;
    target.mEditorContainer = null;
    target.mCustomKeyboardContainer = null;
    target.mCustomKeyboardView = null;
    target.mBackgroundItemBtn = null;
    target.mButtonItemBtn = null;
    target.mFontItemBtn = null;
    target.mEffectItemBtn = null;
    target.mSwipeItemBtn = null;
    target.mSoundItemBtn = null;
    target.mEditorRecycle = null;
    target.mLoadingView = null;
    target.progressLayout = null;
    target.progressView = null;
    target.mToolCancelBtn = null;
    target.mToolIndicatorLayout = null;
    target.mToolViewpager = null;
    target.mToolLayout = null;
    target.clickTipText = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures target and would otherwise keep the activity reachable from its view.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backgroundItemView.setOnClickListener(null);
    backgroundItemView = null;
    buttonItemView.setOnClickListener(null);
    buttonItemView = null;
    fontItemView.setOnClickListener(null);
    fontItemView = null;
    effectItemView.setOnClickListener(null);
    effectItemView = null;
    swipeItemView.setOnClickListener(null);
    swipeItemView = null;
    soundItemView.setOnClickListener(null);
    soundItemView = null;
    toolCancelView.setOnClickListener(null);
    toolCancelView = null;
    portraitRltView.setOnClickListener(null);
    portraitRltView = null;
    landscapeRltView.setOnClickListener(null);
    landscapeRltView = null;

    // Cleared last, so the null check above guards against a repeated unbind.
    this.target = null;
  }
}
