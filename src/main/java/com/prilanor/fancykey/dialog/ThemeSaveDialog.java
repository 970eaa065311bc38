/*
 * Asks whether to save a theme, showing a preview bitmap with later and ok buttons in a dialog 80%
 * of the screen width wide. Later only dismisses the dialog; ok calls the confirm listener, if one
 * is set, and does not dismiss.
 */
package com.prilanor.fancykey.dialog;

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
    Context context;

    @BindView(R.id.common_dialog_title) RobotoTextView title;
    @BindView(R.id.preview_image) SimpleDraweeView previewImage;
    @BindView(R.id.later) Button later;
    @BindView(R.id.ok) Button ok;

    OnSaveConfirmListener listener;

    public ThemeSaveDialog(Context context){
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_theme_save, null);
        // A 1080 px wide screen gives an 864 px wide dialog, and the height follows the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)((double) SystemUtils.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);

        // Binding follows setContentView because the annotated views live in the content just set.
        ButterKnife.bind(this);
    }

    public void setOnConfirmListener(OnSaveConfirmListener l){
        this.listener = l;
    }

    /**
     * previewImage is bound in onCreate, so this must be called after the dialog has been created.
     */
    public void setPreviewBitmap(Bitmap bm){
        previewImage.setImageBitmap(bm);
    }

    @OnClick({R.id.later, R.id.ok}) void onClick(View view){
        switch (view.getId()){
            case R.id.later:
                dismiss();
                break;
            case R.id.ok:
                // With no listener set, tapping ok does nothing.
                if(listener != null){
                    listener.onConfirm();
                }
                break;
        }
    }

    public interface OnSaveConfirmListener {
        void onConfirm();
    }

}
