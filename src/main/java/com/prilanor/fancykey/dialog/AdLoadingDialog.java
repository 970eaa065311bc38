/*
 * Shows a full-screen loading dialog over the window identified by the given token, with an
 * animated balloon view as its content. show() starts the animation, records the show time and
 * schedules a 5-second timer on the main thread, and dismiss() stops the animation. The timer's
 * callback compares against the recorded show time, so a timer left over from an earlier showing
 * cannot close a later one early.
 */
package com.prilanor.fancykey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.BallonView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Full-screen loading dialog attached to the given window token; dismisses itself after about 5 seconds.
 */
public class AdLoadingDialog extends Dialog {

    Context context;
    private IBinder windowToken;
    private BallonView ballonView;
    /**
     * Wall-clock time of the latest show() call in milliseconds; 0 until the dialog is first
     * shown.
     */
    private long shownAt = 0;

    public AdLoadingDialog(@NonNull Context context, IBinder windowToken) {
        super(context, R.style.AppBaseTheme);
        this.windowToken = windowToken;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's root view must be a BallonView, or this cast throws.
        ballonView = (BallonView) LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);

        // Attaching to the caller's window token lets the dialog appear as a sub-window of that
        // window rather than needing its own activity window.
        getWindow().getAttributes().token = windowToken;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        getWindow().getAttributes().flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // Content is sized to the full screen dimensions reported by SystemUtils, not to the
        // dialog's default size.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(SystemUtils.getScreenWidth(context), SystemUtils.getScreenHeight(context));

        getWindow().setBackgroundDrawableResource(R.color.black_semi_transparent);
        // Android only accepts window features requested before content is set, so this call must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ballonView, layoutParams);

    }

    @Override
    public void show() {
        super.show();
        if (ballonView!=null) ballonView.startAnimating();
        // Set after super.show(), so getElapsedTime measures from the moment this show call made
        // the dialog visible.
        shownAt = System.currentTimeMillis();
        // close the dialog on the main thread once it has been showing for about 5 seconds
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {

                        // Example: shown at t=0, dismissed and shown again at t=3000; the first
                        // timer fires at t=5000 with elapsed 2000 and is ignored, and the second
                        // fires at t=8000 with elapsed 5000 and dismisses. The 100 ms margin
                        // tolerates timer delivery jitter.
                        if (isShowing() && getElapsedTime()>=4900) {
                            dismiss();
                        }
                    }
                });
    }

    /**
     * Before the first show() this returns the current epoch time, since shownAt is still 0.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis()-shownAt;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (ballonView != null) ballonView.stopAnimating();
    }


}
