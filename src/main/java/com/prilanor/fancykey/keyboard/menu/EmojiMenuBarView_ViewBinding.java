/*
 * Connects EmojiMenuBarView's ButterKnife-annotated fields to views in the inflated menu layout
 * and forwards every touch on the seven buttons to the view's onTouch. ButterKnife.bind locates
 * this class by its name and runs the constructor, and unbind undoes each binding. References to
 * the touched views are kept so that unbind can remove their listeners.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

/**
 * T lets the same binding serve EmojiMenuBarView and its subclasses.
 */
public class EmojiMenuBarView_ViewBinding<T extends EmojiMenuBarView> implements Unbinder {
  protected T target;

  private View viewKeyboard;

  private View viewEmoji;

  private View viewArt;

  private View viewKaomoji;

  private View viewSticker;

  private View viewGif;

  private View viewDelete;

  @UiThread
  public EmojiMenuBarView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // tv_delete backs both the deleteButton field and a touch listener, so it is looked up once
    // for both.
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'deleteButton' and method 'onTouch'");
    target.deleteButton = Utils.castView(view, R.id.tv_delete, "field 'deleteButton'", TextView.class);
    viewDelete = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // adGift is needed only as a field and gets no touch listener.
    target.adGift = Utils.findRequiredViewAsType(source, R.id.ad_gift, "field 'adGift'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_keyboard, "method 'onTouch'");
    viewKeyboard = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_emoji, "method 'onTouch'");
    viewEmoji = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_art, "method 'onTouch'");
    viewArt = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kaomoji, "method 'onTouch'");
    viewKaomoji = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sticker, "method 'onTouch'");
    viewSticker = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gif, "method 'onTouch'");
    viewGif = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // The array follows the @BindViews order, keyboard first and delete last, which
    // setSelectedItem's index offsets rely on; tv_delete is looked up again here.
    target.buttons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_keyboard, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_emoji, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_art, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_kaomoji, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_sticker, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_gif, "field 'buttons'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'buttons'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of failing on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields on the target are cleared before the listeners are removed from the views themselves.
    target.deleteButton = null;
    target.adGift = null;
    target.buttons = null;

    viewDelete.setOnTouchListener(null);
    viewDelete = null;
    viewKeyboard.setOnTouchListener(null);
    viewKeyboard = null;
    viewEmoji.setOnTouchListener(null);
    viewEmoji = null;
    viewArt.setOnTouchListener(null);
    viewArt = null;
    viewKaomoji.setOnTouchListener(null);
    viewKaomoji = null;
    viewSticker.setOnTouchListener(null);
    viewSticker = null;
    viewGif.setOnTouchListener(null);
    viewGif = null;

    // Clearing target last marks the binding as used, which the check above relies on.
    this.target = null;
  }
}
