/*
 * Progress dialog whose spinner, secondary progress and message can be set before the dialog's
 * views exist. Values set too early are held in fields and applied in onCreate once the layout is
 * inflated. onStart and onStop keep a visibility flag that decides whether primary progress goes
 * to the view or is stored. show() and dismiss() log exceptions instead of propagating them.
 */
package com.prilanor.fancykey.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.rey.material.widget.ProgressView;

import java.text.NumberFormat;

public class LoadingDialog extends AlertDialog {
    private ProgressView progressView;
    private TextView messageView;
    /**
     * Primary progress saved while the dialog is not visible; applied in onCreate only when above
     * 0.
     */
    private int primaryProgress;
    /**
     * Secondary progress saved before progressView exists; applied in onCreate only when above 0.
     */
    private int secondaryProgress;
    /**
     * Message saved before the views exist; replayed through setMessage in onCreate.
     */
    private CharSequence pendingMessage;
    private boolean visible;
    /**
     * Compared with ProgressDialog.STYLE_HORIZONTAL in setMessage; at 0 it equals STYLE_SPINNER,
     * so messages go to the layout's own message view.
     */
    private int messageMode = 0;

    private NumberFormat percentFormat;

    public LoadingDialog(Context context) {
        super(context);
        initPercentFormat();
    }

    private void initPercentFormat() {
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_indeterminate_progress);
        progressView = (ProgressView) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.message);
        // Progressing to 0 needs no replay because 0 is also the field's default.
        if (primaryProgress > 0) {
            progressView.setProgress(primaryProgress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    /**
     * Gated on the onStart/onStop flag rather than on progressView, so a value set while stopped
     * is stored and applied on the next onCreate.
     */
    public void setPrimaryProgress(int num) {
        if (visible) {
            progressView.setProgress(num);
        } else {
            primaryProgress = num;
        }
    }

    public void setSecondaryProgress(int num) {
        if (progressView != null) {
            progressView.setSecondaryProgress(num);
        } else {
            secondaryProgress = num;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // progressView being non-null means onCreate has run and messageView has been looked up
        // too.
        if (progressView != null) {
            if (messageMode == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    @Override
    public void show() {
        // A failure to show the window is logged and swallowed, so callers never see an exception
        // from show().
        try {
            super.show();
        } catch (Exception e) {
            SystemUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void dismiss() {
        // Same as show(): dismiss failures are only logged.
        try {
            super.dismiss();
        } catch (Exception e) {
            SystemUtils.logError(e.getLocalizedMessage());
        }
    }
}
