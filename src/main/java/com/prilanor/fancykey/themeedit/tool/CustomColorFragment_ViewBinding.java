/*
 * Connects the nine ImageView fields of CustomColorFragment to views in its layout and sends each
 * view's clicks to the matching handler. The constructor finds each id as a required view, casts
 * it into the field, keeps the view in a private field, and attaches a debouncing listener. unbind
 * clears the fragment's fields, detaches every listener and drops its own references. It can
 * succeed only once per binding.
 */
package com.prilanor.fancykey.themeedit.tool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class CustomColorFragment_ViewBinding<T extends CustomColorFragment> implements Unbinder {
  /**
   * Set to null by unbind, which uses that as its "already cleared" marker.
   */
  protected T target;

  /**
   * Each view is kept here as well as in the fragment, so unbind can detach its listener after the
   * fragment fields are set to null.
   */
  private View colorIv;

  private View currentIv;

  private View whiteIv;

  private View blueIv;

  private View yellowIv;

  private View orangeIv;

  private View redIv;

  private View greenIv;

  private View purpleIv;

  // クラスのコンストラクタです
  @UiThread
  public CustomColorFragment_ViewBinding(final T target, View source) {
    // Each lookup throws when the id is missing from the layout, and its message names the field
    // and method that needed it. castView likewise rejects a view that is not an ImageView.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.color_iv, "field 'moreColor' and method 'openColorPickerDialong'");
    target.moreColor = Utils.castView(view, R.id.color_iv, "field 'moreColor'", ImageView.class);
    colorIv = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run the handler
    // twice in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openColorPickerDialong();
      }
    });
    // Clicks on the current swatch are routed to clickGray.
    view = Utils.findRequiredView(source, R.id.current_iv, "field 'currentView' and method 'clickGray'");
    target.currentView = Utils.castView(view, R.id.current_iv, "field 'currentView'", ImageView.class);
    currentIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGray();
      }
    });
    view = Utils.findRequiredView(source, R.id.white_iv, "field 'whiteView' and method 'clickWhite'");
    target.whiteView = Utils.castView(view, R.id.white_iv, "field 'whiteView'", ImageView.class);
    whiteIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWhite();
      }
    });
    view = Utils.findRequiredView(source, R.id.blue_iv, "field 'blueView' and method 'clickBlue'");
    target.blueView = Utils.castView(view, R.id.blue_iv, "field 'blueView'", ImageView.class);
    blueIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBlue();
      }
    });
    view = Utils.findRequiredView(source, R.id.yellow_iv, "field 'yellowView' and method 'clickYellow'");
    target.yellowView = Utils.castView(view, R.id.yellow_iv, "field 'yellowView'", ImageView.class);
    yellowIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickYellow();
      }
    });
    view = Utils.findRequiredView(source, R.id.orange_iv, "field 'orangeView' and method 'clickOrange'");
    target.orangeView = Utils.castView(view, R.id.orange_iv, "field 'orangeView'", ImageView.class);
    orangeIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOrange();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_iv, "field 'redView' and method 'clickRed'");
    target.redView = Utils.castView(view, R.id.red_iv, "field 'redView'", ImageView.class);
    redIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRed();
      }
    });
    view = Utils.findRequiredView(source, R.id.green_iv, "field 'greenView' and method 'clickGreen'");
    target.greenView = Utils.castView(view, R.id.green_iv, "field 'greenView'", ImageView.class);
    greenIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.purple_iv, "field 'purpleView' and method 'clickPurple'");
    target.purpleView = Utils.castView(view, R.id.purple_iv, "field 'purpleView'", ImageView.class);
    purpleIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPurple();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these fields are null, fragment callbacks that check currentView for null can tell that
    // the views are gone.
    target.moreColor = null;
    target.currentView = null;
    target.whiteView = null;
    target.blueView = null;
    target.yellowView = null;
    target.orangeView = null;
    target.redView = null;
    target.greenView = null;
    target.purpleView = null;

    // Detaching the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the fragment reachable.
    colorIv.setOnClickListener(null);
    colorIv = null;
    currentIv.setOnClickListener(null);
    currentIv = null;
    whiteIv.setOnClickListener(null);
    whiteIv = null;
    blueIv.setOnClickListener(null);
    blueIv = null;
    yellowIv.setOnClickListener(null);
    yellowIv = null;
    orangeIv.setOnClickListener(null);
    orangeIv = null;
    redIv.setOnClickListener(null);
    redIv = null;
    greenIv.setOnClickListener(null);
    greenIv = null;
    purpleIv.setOnClickListener(null);
    purpleIv = null;

    this.target = null;
  }
}
