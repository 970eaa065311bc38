/*
 * Builds and shows a reusable dialog from a fixed layout with a title, HTML content, an optional
 * custom view and a column of styled buttons. The constructor inflates and binds the layout and
 * then creates the window, and the setters fill the bound views and return the same instance so
 * calls can be chained. Buttons are built into a list as they are added and placed in the button
 * area on the first show. That first show also sizes the dialog to 80% of the screen width. One
 * listener receives each click as the button's position in the order it was added.
 */
package com.prilanor.fancykey.dialog;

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

public class CommonDialog {

	private Context context;
	private ArrayList<Button> buttons;
	private Dialog dialog;
	/**
	 * Guards addButtonsToArea so repeated show calls do not add the same Button views to the area
	 * a second time, which would throw because each already has a parent.
	 */
	private boolean buttonsAdded = false;
	private View anchorView;
	@BindView(R.id.common_dialog_title)
    RobotoTextView title;
	@BindView(R.id.common_dialog_content)
	RobotoTextView content;
	@BindView(R.id.common_dialog_button_area)
	LinearLayout buttonArea;
	@BindView(R.id.content_layout)
	RelativeLayout contentLayout;
	private View dialogView;
	private ButtonClickListener clickListener;
	/**
	 * Read as each button is created, so it only applies to buttons added after setAllCaps is
	 * called.
	 */
	private boolean allCaps = true;
	
	public CommonDialog(Context context, @Nullable View anchorView){
		this.context = context;
		this.anchorView = anchorView;
		buttons = new ArrayList<>();
		inflateView();
		createDialog();
	}

	private void createDialog() {
		dialog = new Dialog(context, R.style.ThemeDownloadDialog);
		dialog.setCanceledOnTouchOutside(true);
		try{
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// With an anchor, the dialog takes the anchor's window token and is typed as an
			// attached dialog. With null, the window keeps its default token.
			if (anchorView != null)
				params.token = anchorView.getWindowToken();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}catch (Exception e){
			Logger.e(e.getLocalizedMessage());
		}
	}

	private void inflateView() {
		dialogView = View.inflate(context, R.layout.dialog_common, null);
		ButterKnife.bind(this, dialogView);

	}

	private void addButtonsToArea() {
		// Buttons must be added before the first show, because this block runs only once and later
		// addButton calls only build the Button.
		if(!buttonsAdded){
			for(Button btn : buttons){
				buttonArea.addView(btn);
			}
			buttonsAdded = true;
		}

	}

	public CommonDialog setTitle(String titleStr){
		title.setVisibility(View.VISIBLE);
		title.setText(titleStr);
		return this;
	}

	public CommonDialog setContent(String contentStr){
		// The string is parsed as HTML, so markup such as <b> is rendered and literal angle
		// brackets must be escaped.
		content.setText(Html.fromHtml(contentStr));
		return this;
	}

	/** Shows the given view in the content area, replacing any view placed there before. **/
	public CommonDialog setContentView(View customView){
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.removeAllViews();
		contentLayout.addView(customView);
		return this;
	}

	public CommonDialog addButton(String label, ButtonStyle style){
		createButton(label, style);
		return this;
	}

	public void setButtonClickListener(ButtonClickListener listener){
		clickListener = listener;
	}

	public void show(){
        if (dialog!=null) {
            addButtonsToArea();
            // Width is 80% of the screen width truncated to int, so 1080 px gives 864 px; height
            // wraps the content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (SystemUtils.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT
            );

            dialog.setContentView(dialogView, params);
            dialog.show();
        }

    }

    public boolean isShowing() {
	    return dialog == null? false : dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

	public enum ButtonStyle{
		SOLID, STROKE
	}

	public interface ButtonClickListener{
		void onButtonClick(int index);
	}

	private void createButton(String label, ButtonStyle style){
		if (context != null) {
			final Button btn = new Button(context);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDimensionPixelSize(R.dimen.common_dialog_btn_height));
			params.gravity = Gravity.CENTER;
			params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_dialog_btn_margin_top);
			btn.setLayoutParams(params);
			if(Build.VERSION.SDK_INT >= 21)
				btn.setStateListAnimator(null);

			btn.setText(label);
			btn.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			// The list position becomes the index reported to the listener: the first button added
			// is 0, the second 1.
			buttons.add(btn);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setButtonClickListener may be called
					// before or after the buttons are added.
					if (clickListener != null)
						clickListener.onButtonClick(buttons.indexOf(btn));
				}
			});

			switch (style){
				case SOLID:
					btn.setBackgroundResource(R.drawable.selector_bg_btn_solid);
					btn.setTextColor(context.getResources().getColor(R.color.white));
					btn.setAllCaps(allCaps);
					break;
				case STROKE:
					btn.setBackgroundResource(R.drawable.selector_bg_btn_stroke);
					btn.setTextColor(context.getResources().getColor(R.color.theme_primary));
					btn.setAllCaps(allCaps);
					break;
			}
		}

	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}
}
