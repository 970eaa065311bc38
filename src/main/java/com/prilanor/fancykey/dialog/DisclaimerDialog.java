/*
 * Shows a styled disclaimer with a title, body text and a confirm button, then reports the
 * confirmation to an optional listener. The resource ids and the button label are given at
 * construction and applied in onCreate once the layout is inflated. A tap on the button dismisses
 * the dialog and then calls the listener.
 */
package com.prilanor.fancykey.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.rey.material.widget.Button;

public class DisclaimerDialog extends AlertDialog {
    private Button confirmButton;
    private TextView titleView;
    private TextView contentView;
    /**
     * -1 marks an unset resource id, and the layout's own text is kept in that case; a null
     * confirmText keeps the layout's button label in the same way.
     */
    private int titleResId = -1;
    private int contentResId = -1;
    private OnDisclaimerConfirmListener listener;
    private String confirmText;

    public DisclaimerDialog(Context context){
       this(context, -1, -1);
    }

    public DisclaimerDialog(Context context, int titleResId, int contentResId) {
        this(context, titleResId, contentResId, null);
    }

    public DisclaimerDialog(Context context, int titleResId, int contentResId, String confirmText) {
        super(context, R.style.disclaimer_dialog_style);
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.confirmText = confirmText;
    }

    public interface OnDisclaimerConfirmListener{
        void onConfirm();
    }

    /**
     * The listener may be set before or after creation, because the click handler reads the field
     * at tap time.
     */
    public void setOnConfirmListener(OnDisclaimerConfirmListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_disclaimer, null);
        setContentView(view);
        confirmButton = (Button)view.findViewById(R.id.disclaimer_confirm);
        titleView = (TextView)view.findViewById(R.id.disclaimer_title);
        contentView = (TextView)view.findViewById(R.id.disclaimer_content);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs after the dialog has been
                // dismissed.
                dismiss();
                if(listener != null){
                    listener.onConfirm();
                }
            }
        });
        if(titleResId != -1){
            titleView.setText(titleResId);
        }
        if(contentResId != -1){
            contentView.setText(contentResId);
        }
        if(confirmText != null){
            confirmButton.setText(confirmText);
        }
    }

}
