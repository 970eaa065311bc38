/*
 * Shows a save-theme dialog with a preview image and two buttons, on a transparent window sized to
 * 80% of the screen width. The views are bound in onCreate, so previewImage is null until the
 * dialog has been created. Because of this, setPreviewBitmap only works after show has run
 * onCreate. Tapping Later dismisses the dialog. Tapping OK only calls the listener and leaves the
 * dialog open.
 */
package com.prilanor.fancykey.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeSaveDialog extends Dialog {

    @BindView(R.id.common_dialog_title)
    RobotoTextView title;
    @BindView(R.id.preview_image)
    SimpleDraweeView previewImage;
    @BindView(R.id.later)
    Button later;
    @BindView(R.id.ok)
    Button ok;
    Context context;
    OnSaveListener listener;

    public ThemeSaveDialog(Context context) {
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_theme_save, null);
        setContentView(view, new ViewGroup.LayoutParams(
                (int) (SystemUtils.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Binding against the dialog searches its window for the ids, which works only after
        // setContentView above has run.
        ButterKnife.bind(this);
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    @OnClick({R.id.later, R.id.ok})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.later:
                dismiss();
                break;
            // When no listener has been set, tapping OK does nothing at all, not even dismissing
            // the dialog.
            case R.id.ok:
                if (listener != null) {
                    listener.onSave();
                }
                break;
        }
    }

    public interface OnSaveListener {
        void onSave();
    }
}
