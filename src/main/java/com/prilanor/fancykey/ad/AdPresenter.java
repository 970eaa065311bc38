/*
 * Makes a view load a native ad for the "GiftBox" placement when tapped and show it in a dialog
 * attached to a given window token. The ad view, renderer, placement and loading dialog are
 * created once, when the listener is attached, and every tap reuses them. Each tap shows the
 * loading dialog and starts a load. On either outcome, the loading dialog stays up for about two
 * seconds in total before it is dismissed, and on success the ad dialog is then shown. Clicking
 * the ad closes that dialog and recycles the placement.
 */
package com.prilanor.fancykey.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.dialog.AdLoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class AdPresenter {

    /**
     * Returns null and shows nothing when showAd is false. Otherwise it detaches adView from any
     * earlier parent, because a view can have only one parent and the new dialog takes it as
     * content. It then shows a centered, full-width dialog attached to token. show() can throw
     * BadTokenException if the token's window is gone, so callers catch it.
     */
    private static Dialog createAdDialog(Context context,boolean showAd, ViewGroup adView, IBinder token) {

        if (!showAd) {
            return null;
        }
        Dialog adDialog = null;
        adDialog = new Dialog(context,
                R.style.AppBaseTheme);
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        adDialog.setContentView(adView);
        Window window = adDialog.getWindow();
        window.setWindowAnimations(R.style.ad_window_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog is built from the application context, which has no window of its own, so the
        // given token anchors it to an existing window.
        wl.token = token;
        wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wl.dimAmount = 2f;
        wl.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.black_semi_transparent);
        adDialog.show();
        return adDialog;
    }

    public static void attachAdClickListener(View triggerView, IBinder token, String source){
        // Does nothing when token or triggerView is null; otherwise any click listener already set
        // on triggerView is replaced.
        if (token==null){
            return;
        }
        if (triggerView==null){
            return;
        }
        NativeAdPlacement placement = AdConfigManager.getInstance().getPlacement("GiftBox");
        // Inflated once without a parent; every successful load puts this same view into a new
        // dialog through createAdDialog.
        final ViewGroup adView = (ViewGroup) LayoutInflater.from(FancyKeyApplication.getAppContext()).inflate(R.layout.view_ad_themeflow, null);
        final NativeAdRenderer renderer = new NativeAdRenderer();
        renderer.setContext(FancyKeyApplication.getAppContext())
                .bindViews(adView).setLayoutRes(R.layout.ad_themeflow);
        // Built with the same token so the loading dialog appears over the same window as the ad.
        final AdLoadingDialog loadingDialog = new AdLoadingDialog(FancyKeyApplication.getAppContext(), token);

        triggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logShowGiftBoxAd(source);
                loadingDialog.show();
                placement.load(new AdLoadListener(){

                    // Belongs to this tap's listener, so each tap only tracks and dismisses the
                    // dialog it created itself.
                    Dialog adDialog;
                    @Override
                    public void onAdFailed(Throwable throwable) {
                        // keep the loading dialog visible for at least 2 seconds
                        long stillLoading = 2000 - loadingDialog.getElapsedTime();
                        // Example: after 500 ms the dismiss waits another 1500 ms. After 1995 ms
                        // the remainder of 5 is not over 10, so it dismisses at once.
                        if (stillLoading > 10) {
                            // Observable.timer emits on a background scheduler, so observeOn moves
                            // the dismiss onto the main thread, where dialogs must be handled.
                            Observable.timer(stillLoading, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long along) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(final AdWrapper ad) {
                        long stillLoading = 2000 - loadingDialog.getElapsedTime();
                        if (stillLoading>10){
                            Observable.timer(stillLoading, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long along) {
                                            if (loadingDialog!=null && loadingDialog.isShowing()){
                                                loadingDialog.dismiss();
                                            }
                                            // If showing the dialog throws BadTokenException, it
                                            // is logged and the ad is not bound to the renderer.
                                            try {
                                                adDialog = createAdDialog(FancyKeyApplication.getAppContext(),true,adView,token);
                                                renderer.setNativeAd(ad,placement);
                                            }catch (WindowManager.BadTokenException e){
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    });
                        }else{
                            if (loadingDialog!=null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            try {
                                adDialog = createAdDialog(FancyKeyApplication.getAppContext(),true,adView,token);
                                renderer.setNativeAd(ad,placement);
                            }catch (WindowManager.BadTokenException e){
                                Crashlytics.logException(e);
                            }
                        }

                    }

                    @Override
                    public void onAdClicked() {
                        // Only a click while the ad dialog is showing dismisses it and recycles
                        // the placement, which every tap on this trigger view shares.
                        if (adDialog!=null && adDialog.isShowing()){
                            adDialog.dismiss();
                            if (placement!=null){
                                placement.recycle();
                            }
                        }
                    }
                });
            }
        });




    }

}
