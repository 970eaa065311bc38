/*
 * Connects a ThemeDownloadDialog to its views. The constructor looks up each required view by id
 * in the source view, stores it in the matching field of the dialog, and routes clicks on the
 * share view to onClickShare. unbind reverses this by clearing the fields and the click listener,
 * and it may be called only once.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;
import com.wang.avi.AVLoadingIndicatorView;

public class ThemeDownloadDialog_ViewBinding<T extends ThemeDownloadDialog> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach the click listener.
     */
    private View shareClickView;

    @UiThread
    public ThemeDownloadDialog_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field when the id is missing or the
        // view has another type.
        target.themeName = Utils.findRequiredViewAsType(source, R.id.theme_name, "field 'themeName'", RobotoTextView.class);
        target.themeImage = Utils.findRequiredViewAsType(source, R.id.theme_image, "field 'themeImage'", SimpleDraweeView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
        target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", Button.class);
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
        target.adWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'adWrap'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.share_with_friend, "method 'onClickShare'");
        shareClickView = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so quick
        // repeated taps do not each call onClickShare.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShare();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.themeName = null;
        target.themeImage = null;
        target.loadingView = null;
        target.downloadButton = null;
        target.cancelButton = null;
        target.progressBar = null;
        target.adContainer = null;
        target.adWrap = null;

        shareClickView.setOnClickListener(null);
        shareClickView = null;

        this.target = null;
    }
}
