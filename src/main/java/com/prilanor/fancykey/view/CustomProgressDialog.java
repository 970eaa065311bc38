/*
 * Shows a modal progress dialog on a transparent window, sized to 80% of the screen width and to
 * its content's height. Touching outside the dialog does not dismiss it.
 */
package com.prilanor.fancykey.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

public class CustomProgressDialog extends Dialog {

    /**
     * Kept so that onCreate can inflate the layout and measure the screen with the same context
     * that was passed in.
     */
    private Context context = null;

    public CustomProgressDialog(Context context) {
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
        // Width example: on a 1080-pixel-wide screen, 1080 × 0.8 = 864.0, which is cast to 864
        // pixels. Any fraction is truncated, not rounded.
        setContentView(view, new ViewGroup.LayoutParams(
                (int) (SystemUtils.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
    }
}
