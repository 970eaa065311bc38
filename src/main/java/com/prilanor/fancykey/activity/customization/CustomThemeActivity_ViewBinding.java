/*
 * Connects a CustomThemeActivity to its toolbar buttons, title, tab indicator, chooser list,
 * loading spinner, tool pager and keyboard preview found under a source view. It also wires three
 * of these views to the activity methods cancel, saveTheme and clickKeyboardUp. The views that
 * carry click handlers are kept in private fields so unbind can detach those handlers after
 * nulling the activity's view fields. unbind may run once per binding.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.rey.material.widget.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

public class CustomThemeActivity_ViewBinding<T extends CustomThemeActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener, which otherwise keeps a reference to the
   * activity through target.
   */
  private View viewCustomizeCancel;

  private View viewCustomizeSave;

  private View viewCustomUp;

  @UiThread
  public CustomThemeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error for a missing view points
    // at both uses of that id.
    view = Utils.findRequiredView(source, R.id.customize_cancel, "field 'cancleButton' and method 'cancel'");
    // castView fails if the view found is not a Button.
    target.cancleButton = Utils.castView(view, R.id.customize_cancel, "field 'cancleButton'", Button.class);
    viewCustomizeCancel = view;
    // ButterKnife's debouncing listener drops further clicks on any debouncing listener until the
    // main thread runs its re-enable step, so a quick double tap calls cancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.customize_save, "field 'saveButton' and method 'saveTheme'");
    target.saveButton = Utils.castView(view, R.id.customize_save, "field 'saveButton'", Button.class);
    viewCustomizeSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveTheme();
      }
    });
    target.barTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'barTitle'", TextView.class);
    target.itemsIndicator = Utils.findRequiredViewAsType(source, R.id.rubber_indicator, "field 'itemsIndicator'", CustomTabIndicator.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.choose_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.stickyCategoryHeader = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'stickyCategoryHeader'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.custom_up, "field 'keyboardUp' and method 'clickKeyboardUp'");
    target.keyboardUp = Utils.castView(view, R.id.custom_up, "field 'keyboardUp'", FloatingActionButton.class);
    viewCustomUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickKeyboardUp();
      }
    });
    target.tabIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.custom_tool_indicator_layout, "field 'tabIndicatorLayout'", FrameLayout.class);
    target.toolViewPager = Utils.findRequiredViewAsType(source, R.id.custom_tool_viewpager, "field 'toolViewPager'", ViewPager.class);
    target.customKeyboardView = Utils.findRequiredViewAsType(source, R.id.custom_keyboard_view, "field 'customKeyboardView'", CustomKeyboardView.class);
    // Kept as a plain View, so the activity can use only View methods on it without a cast.
    target.keyboardLayout = Utils.findRequiredView(source, R.id.keyboard_layout, "field 'keyboardLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cancleButton = null;
    target.saveButton = null;
    target.barTitle = null;
    target.itemsIndicator = null;
    target.recyclerView = null;
    target.stickyCategoryHeader = null;
    target.loadingView = null;
    target.keyboardUp = null;
    target.tabIndicatorLayout = null;
    target.toolViewPager = null;
    target.customKeyboardView = null;
    target.keyboardLayout = null;

    // Each listener is removed before its view reference is dropped; reversing that order would
    // throw on the null field.
    viewCustomizeCancel.setOnClickListener(null);
    viewCustomizeCancel = null;
    viewCustomizeSave.setOnClickListener(null);
    viewCustomizeSave = null;
    viewCustomUp.setOnClickListener(null);
    viewCustomUp = null;

    // Nulling target last makes a second unbind throw at the check above.
    this.target = null;
  }
}
