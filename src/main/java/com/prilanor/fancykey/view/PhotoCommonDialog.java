/*
 * Builds a reusable message dialog with HTML-capable text and a row of buttons created at run
 * time, wrapping a plain Dialog instead of subclassing one. The constructor inflates and binds the
 * layout and prepares the window. Callers then chain setContent and addButton, set a listener, and
 * call show, which attaches the collected buttons and sets the content width. Each tap reports the
 * button's position in the order the buttons were added.
 */
package com.prilanor.fancykey.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.RobotoTextView;

import java.util.ArrayList;

public class PhotoCommonDialog {

  private Context context;
  /**
   * Holds the buttons in the order addButton was called, and that order defines the index passed
   * to the listener.
   */
  private ArrayList<Button> buttons;
  private View dialogView;
  /**
   * Set on first show so the buttons are attached to the area only once.
   */
  private boolean buttonsAdded = false;
  /**
   * Read when each button is created, so setAllCaps affects only buttons added after it.
   */
  private boolean allCaps = true;
  private OnButtonClickListener buttonListener;
  private Dialog dialog;
  private View anchorView;

  @BindView(R.id.common_dialog_title)
  RobotoTextView title;
  @BindView(R.id.common_dialog_content)
  RobotoTextView content;
  @BindView(R.id.common_dialog_button_area)
  LinearLayout buttonArea;
  @BindView(R.id.content_layout)
  RelativeLayout contentLayout;


  /**
   * @param context - context
   * @param anchorView - view whose window token is given to the dialog, may be null
   */
  public PhotoCommonDialog(Context context, @Nullable View anchorView) {
    this.context = context;
    this.anchorView = anchorView;
    buttons = new ArrayList<Button>();
    inflateView();
    createDialog();
  }

  /**
   * create dialog
   */
  private void createDialog() {
    dialog = new Dialog(context, R.style.ThemeDownloadDialog);
    dialog.setCanceledOnTouchOutside(true);
    // Any failure while setting up the window is logged, and the dialog is kept with whatever
    // attributes were applied before the failure.
    try {
      Window wind = dialog.getWindow();
      WindowManager.LayoutParams params = wind.getAttributes();
      if (anchorView != null) {
        // With an anchor, the dialog's window is tied to that view's window token; without one,
        // the default token stays.
        params.token = anchorView.getWindowToken();
      }
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
      wind.setAttributes(params);
      // On a focusable window this flag means it does not interact with the input method and may
      // be placed over it.
      wind.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      wind.setBackgroundDrawableResource(android.R.color.transparent);
    } catch (Exception e) {
      Logger.e(e.getLocalizedMessage());
    }
  }

  /**
   * inflate dialog's view
   */
  private void inflateView() {
    dialogView = View.inflate(context, R.layout.dialog_photo_common, null);
    ButterKnife.bind(this, dialogView);
  }

  /**
   * add buttons
   */
  private void addButtonsToArea() {
    // Only buttons added before the first show reach the area. Later ones are kept in the list but
    // never attached.
    if (buttonsAdded == false) {
      for (Button button : buttons) {
        buttonArea.addView(button);
      }
      buttonsAdded = true;
    }
  }

  /**
   * set dialog's content
   */
  public PhotoCommonDialog setContent(String c) {
    // The text is parsed as HTML, so markup such as bold tags is rendered rather than shown
    // literally.
    content.setText(Html.fromHtml(c));
    return this;
  }

  /**
   * add a button to dialog's bottom
   */
  public PhotoCommonDialog addButton(String text, ButtonStyle style) {
    createButton(text, style);
    return this;
  }

  /**
   * set button click listener
   */
  public void setButtonListener(OnButtonClickListener listener) {
    this.buttonListener = listener;
  }

  /**
   * show dialog
   */
  public void show() {
    if (dialog != null) {
      addButtonsToArea();
      // Width is 80% of the screen, for example 864 px on a 1080 px screen, and the height follows
      // the content.
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (SystemUtils.getScreenWidth(
                  context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.setContentView(dialogView, params);
      dialog.show();
    }
  }

  public void dismiss() {
    dialog.dismiss();
  }

  /**
   * create button
   */
  private void createButton(String text, ButtonStyle style) {
    if (context != null) {
      Button button = new Button(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                  .MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen
                  .common_dialog_btn_height));
      params.gravity = Gravity.CENTER;
      params.topMargin = context.getResources().getDimensionPixelSize(R.dimen
                  .common_dialog_btn_margin_top);
      button.setLayoutParams(params);
      if (Build.VERSION.SDK_INT >= 21) {
        // Clearing the state list animator on API 21 and later removes the platform's default
        // press animation from the button.
        button.setStateListAnimator(null);
      }
      button.setText(text);
      button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
      buttons.add(button);

      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (buttonListener != null) {
            // The index is looked up at tap time: the first button added reports 0, the second 1.
            buttonListener.onButtonClick(buttons.indexOf(button));
          }
        }
      });

      // Each style picks its background selector and text colour, and both apply the allCaps value
      // current at creation.
      switch (style) {
        case SOLID:
          button.setBackgroundResource(R.drawable.selector_bg_btn_solid);
          button.setTextColor(context.getResources().getColor(R.color.white));
          button.setAllCaps(allCaps);
          break;
        case STROKE:
          button.setBackgroundResource(R.drawable.selector_bg_btn_stroke);
          button.setTextColor(context.getResources().getColor(R.color.theme_primary));
          button.setAllCaps(allCaps);
          break;
        default:
          break;
      }
    }
  }

  public void setAllCaps(boolean isAllCaps) {
    this.allCaps = isAllCaps;
  }

  public enum ButtonStyle {
    SOLID,
    STROKE,
  }
  
  public interface OnButtonClickListener {
    public void onButtonClick(int index);
  }
}
