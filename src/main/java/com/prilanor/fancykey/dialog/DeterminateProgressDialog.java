/*
 * Shows a progress view and a message in an AlertDialog, and animates the progress through
 * messages the dialog posts to its own Handler. onCreate inflates the layout, applies any message
 * set earlier and sends the first message. handleMessage then reposts itself every 100 ms while
 * progress is below 1.0, and onStop clears the queue.
 */
package com.prilanor.fancykey.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.rey.material.widget.ProgressView;

public class DeterminateProgressDialog extends AlertDialog implements Handler.Callback {
    private ProgressView progressView;
    private TextView messageView;
    private CharSequence pendingMessage;
    public DeterminateProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.determinate_progress_dialog);
        progressView = (ProgressView)findViewById(R.id.progress);
        messageView = (TextView)findViewById(R.id.message);
        // If setMessage ran before onCreate it only stored the text, so the text is applied here
        // once the views exist.
        if(pendingMessage != null){
            setMessage(pendingMessage);
        }
        handler = new Handler(this);
        handler.sendEmptyMessage(1000);

    }

    public Handler handler;

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, which ends the 100 ms loop when
        // the dialog stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void setMessage(CharSequence message) {
        // Both views are found together in onCreate, so a non-null progressView means messageView
        // is ready too.
        if(progressView != null){
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1000:
                progressView.setProgress(0);
                progressView.start();
                handler.sendEmptyMessageDelayed(1001, 100);
                break;
            case 1001:
                progressView.setProgress(0.5f);
                if(progressView.getProgress() < 1.0f){
                    handler.sendEmptyMessageDelayed(1001, 100);
                } else {
                    progressView.stop();
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
