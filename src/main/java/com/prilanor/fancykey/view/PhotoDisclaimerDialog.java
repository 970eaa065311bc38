/*
 * Shows a one-button disclaimer whose title, body and button label can replace the layout's
 * defaults, and calls an optional listener when the user confirms.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.R;

public class PhotoDisclaimerDialog extends android.support.v7.app.AppCompatDialog {
  @BindView(R.id.disclaimer_confirm)
  TextView confirmBtn;
  @BindView(R.id.disclaimer_title)
  TextView title;
  @BindView(R.id.disclaimer_content)
  TextView content;

  /**
   * A value of -1 means no override, so the text from the layout is left as is.
   */
  private int titleResId = -1;
  private int contentResId = -1;
  private String confirmText;
  private OnConfirmListener confirmListener;

  public PhotoDisclaimerDialog(Context context) {
    this(context, -1, -1);
  }

  public PhotoDisclaimerDialog(Context context, int titleResId, int contentResId) {
    this(context, titleResId, contentResId, null);
  }

  public PhotoDisclaimerDialog(Context context, int titleResId, int contentResId, String confirmText) {
    super(context, R.style.disclaimer_dialog_style);
    this.titleResId = titleResId;
    this.contentResId = contentResId;
    this.confirmText = confirmText;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View view = View.inflate(getContext(), R.layout.photo_dialog_disclaimer, null);
    setContentView(view);
    ButterKnife.bind(this, view);
    // Resource ids are applied only after binding. For example, new PhotoDisclaimerDialog(ctx)
    // keeps all three layout texts.
    if (titleResId != -1) {
      title.setText(titleResId);
    }
    if (contentResId != -1) {
      content.setText(contentResId);
    }
    // A null confirmText leaves the button label from the layout.
    if (confirmText != null) {
      confirmBtn.setText(confirmText);
    }
  }

  @OnClick(R.id.disclaimer_confirm)
  void confirm() {
    // The dialog is dismissed before the listener runs, so the listener sees it already closed.
    dismiss();
    if (confirmListener != null) {
      confirmListener.onConfirm();
    }
  }

  /**
   * The listener is read at tap time, so it may be set after the dialog is created or shown.
   */
  public void setConfirmListener(OnConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public interface OnConfirmListener {
    void onConfirm();
  }
}
