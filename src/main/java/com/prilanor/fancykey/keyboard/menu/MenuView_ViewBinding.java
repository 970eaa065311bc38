/*
 * Binds MenuView: the constructor finds each required child by id in source, casts it and stores
 * it in the target's package-private fields. It also routes clicks on the emoji button and the
 * unfold frame to clickEmojiBtn and unfold. The two clickable views are kept so unbind can detach
 * their listeners. unbind nulls every field and listener and works once: a second call finds
 * target null and throws.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class MenuView_ViewBinding<T extends MenuView> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View viewEmojiBtn;

  private View viewUnfoldFrame;

  @UiThread
  public MenuView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // text names the field in that error message.
    target.menuBarView = Utils.findRequiredViewAsType(source, R.id.menubar, "field 'menuBarView'", MenuBarView.class);
    target.foldSuggestionBar = Utils.findRequiredViewAsType(source, R.id.suggestion_recycler, "field 'foldSuggestionBar'", RecyclerView.class);
    target.emojiMenuBarView = Utils.findRequiredViewAsType(source, R.id.emoji_menubar, "field 'emojiMenuBarView'", EmojiMenuBarView.class);
    target.suggestionViews = Utils.findRequiredViewAsType(source, R.id.ll_suggestion_bar, "field 'suggestionViews'", ViewGroup.class);
    target.placeHolder = Utils.findRequiredViewAsType(source, R.id.iv_place_holder, "field 'placeHolder'", ImageView.class);
    // The view is held in a local because it serves as both the field value and the click source.
    view = Utils.findRequiredView(source, R.id.iv_emoji, "field 'emojiBtn' and method 'clickEmojiBtn'");
    target.emojiBtn = Utils.castView(view, R.id.iv_emoji, "field 'emojiBtn'", ImageView.class);
    viewEmojiBtn = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // reset, so rapid double taps call clickEmojiBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEmojiBtn();
      }
    });
    target.toolMenu = Utils.findRequiredViewAsType(source, R.id.tool_menu, "field 'toolMenu'", ViewFlipper.class);
    target.unfoldTVRight = Utils.findRequiredViewAsType(source, R.id.suggestion_tv, "field 'unfoldTVRight'", TextView.class);
    target.unfoldTVDown = Utils.findRequiredViewAsType(source, R.id.unfold_tv_down, "field 'unfoldTVDown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unfold_frame, "field 'unfoldFrame' and method 'unfold'");
    target.unfoldFrame = Utils.castView(view, R.id.unfold_frame, "field 'unfoldFrame'", FrameLayout.class);
    viewUnfoldFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unfold();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is cleared at the end, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menuBarView = null;
    target.foldSuggestionBar = null;
    target.emojiMenuBarView = null;
    target.suggestionViews = null;
    target.placeHolder = null;
    target.emojiBtn = null;
    target.toolMenu = null;
    target.unfoldTVRight = null;
    target.unfoldTVDown = null;
    target.unfoldFrame = null;

    // Listeners are removed because the anonymous listeners capture target; leaving them would
    // keep the MenuView reachable from its child views.
    viewEmojiBtn.setOnClickListener(null);
    viewEmojiBtn = null;
    viewUnfoldFrame.setOnClickListener(null);
    viewUnfoldFrame = null;

    this.target = null;
  }
}
