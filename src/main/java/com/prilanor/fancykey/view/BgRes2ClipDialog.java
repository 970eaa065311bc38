/*
 * A preview dialog that shows a bitmap and passes its confirm button to a listener as either an
 * unlock or an apply. Its size is set in onCreate from the screen width and the scale given at
 * construction, so getWidth and getHeight return 0 until the dialog has been created.
 * setPreviewBitmap and setUnlockMode touch views that are bound in onCreate, so they need the
 * dialog to have been created first.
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
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

public class BgRes2ClipDialog extends Dialog {


    @BindView(R.id.preview_image)
    SimpleDraweeView previewImage;
    @BindView(R.id.cancel)
    Button later;
    @BindView(R.id.apply_unlock)
    Button ok;

    /**
     * Decides which listener callback the confirm button fires. setUnlockMode changes it together
     * with the button label, so the two stay in step.
     */
    private boolean unlockMode = false;
    Context context;
    /**
     * Width-to-height ratio of the content. onCreate divides the width by it to get the height.
     */
    private float scale;

    ClipActionListener listener;
    private int width = 0;

    public int getHeight() {
        return height;
    }

    private int height = 0;

    public BgRes2ClipDialog(Context context, float scale) {
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
        this.scale = scale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_bg_res_apply, null);

        // Example: a 1080 px wide screen gives a width of 1026, and a scale of 1.5 then gives a
        // height of 684. The int casts truncate any fraction.
        width = (int) (SystemUtils.getScreenWidth(context) * 0.95);
        height = (int) (width / scale);
        Logger.e("height = " + height);
        // Passing the size as layout params fixes the content to that exact pixel size, whatever
        // the inflated layout asks for.
        setContentView(layout, new ViewGroup.LayoutParams(width,height));

        // Binding has to come after setContentView, because the bound views are looked up in the
        // dialog's content.
        ButterKnife.bind(this);


    }

    public void setListener(ClipActionListener listener) {
        this.listener = listener;
    }


    public void setPreviewBitmap(Bitmap b) {
        previewImage.setImageBitmap(b);
    }

    public void setUnlockMode(boolean flag) {
        unlockMode = flag;
        if (flag) {
            ok.setText("Unlock");
        } else {
            ok.setText("Apply");
        }
    }

    /**
     * Cancel only dismisses. Confirm does not dismiss, so closing is left to the listener, and
     * with no listener set confirm does nothing.
     */
    @OnClick({R.id.cancel, R.id.apply_unlock})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.apply_unlock:
                if (listener != null) {
                    if (unlockMode) {
                        listener.onUnlock();
                    } else {
                        listener.onApply();
                    }
                }
                break;

        }
    }


    public int getWidth() {
        return width;
    }

    public interface ClipActionListener {
        void onUnlock();

        void onApply();

    }
}
