/*
 * Offers one theme for download in a dialog. It shows the theme's title and animated preview,
 * downloads the theme package through an HttpTaskManager, installs it with ThemeManager, saves its
 * preview and sets it as default before closing. When config lists this app's package under
 * open_theme_package_download, the store page may open instead. Callbacks capture the theme name
 * at click time and compare it with the current themeMeta, so a theme switched in by setTheme
 * keeps its own progress. A native banner appears only after both a 500 ms delay and its load.
 */
package com.prilanor.fancykey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Closeables;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.ResultActivity;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.util.ShareUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.views.RobotoTextView;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThemeDownloadDialog extends Dialog {
    @BindView(R.id.theme_name) RobotoTextView themeName;
    @BindView(R.id.theme_image) SimpleDraweeView themeImage;
    @BindView(R.id.loading_view) AVLoadingIndicatorView loadingView;
    @BindView(R.id.download_button) Button downloadButton;
    @BindView(R.id.cancel_button) Button cancelButton;
    @BindView(R.id.download_progress_bar) ProgressBar progressBar;
    @BindView(R.id.ad_container) FrameLayout adContainer;
    @BindView(R.id.ad_wrap) RelativeLayout adWrap;
    private ThemeMeta themeMeta;
    /**
     * Created in onCreate. Tasks are keyed by getTaskKey, so cancel calls and running checks
     * address the task of the current theme.
     */
    private HttpTaskManager downloadQueue;
    private Disposable adDelayDisposable;
    /**
     * adReadyToShow records that the 500 ms delay has passed, and adLoaded records that the ad
     * arrived; whichever happens second makes adWrap visible.
     */
    private boolean adReadyToShow = false;
    private boolean adLoaded = false;
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adBuilder;
    private InterstitialAdBase interstitialAd;
    /**
     * Kept as given because a themed Dialog may wrap the context it receives; onSuccess checks
     * this one for an Activity before showing a toast.
     */
    private Context context;

    public ThemeDownloadDialog(Context context) {
        super(context, R.style.ThemeDownloadDialog);
        this.context = context;
    }

    @OnClick(R.id.share_with_friend) void onClickShare() {
        ShareUtils.showThemeShareDialog(context, themeMeta, "ThemeFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme_download);
        if(getWindow() != null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Binding has to follow setContentView, because the annotated views are looked up in the
        // content just set.
        ButterKnife.bind(this);
        downloadQueue = new HttpTaskManager(2);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean openMarket = false;
                // The config value is a comma-separated list of package names. Each entry is
                // trimmed and compared with this app's package name, so " a.b , c.d" matches c.d.
                String[] strings = AppConfig.getInstance().getString("open_theme_package_download").split(",");
                for(String s:strings){
                    if(TextUtils.equals(s.trim(), SystemUtils.getPackageInfo(context).packageName)){
                        openMarket = true;
                    }
                }

                if(openMarket){
                    // The store page opens only when Play services report SUCCESS and the theme
                    // names a package; otherwise the code falls through to the direct download
                    // below.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                            && !TextUtils.isEmpty(themeMeta.getThemePackageName())) {
                        ThemeDownloadDialog.this.dismiss();
                        AppHelper.openMarketPage(getContext(), themeMeta.getThemePackageName());
                        return;
                    }
                }
                // to start downloading.
                AdConfigManager.getInstance().getPlacement("DownloadThemeResult").loadAds();

                // The timestamp suffix gives each attempt its own path, so theme Neon at time
                // 12345 is saved as <cacheDir>/Neon12345 and a retry uses a different file.
                final String savePath = CacheUtils.cacheDir() + File.separator + themeMeta.getName() + System.currentTimeMillis();
                // name and previewUrl are captured now. The callbacks compare name with the
                // current themeMeta, so after setTheme this download no longer touches the
                // progress bar.
                final String name = themeMeta.getName();
                final String previewUrl = themeMeta.getPreviewURL();
                FileDownloadTask task = new FileDownloadTask(getTaskKey(themeMeta), themeMeta.getPackageURL(), savePath, new HttpCallback<File>() {

                    // Used when the total size is unknown: it advances one point per progress
                    // callback and is capped at 90.
                    private int pseudoProgress = 0;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                        com.orhanobut.logger.Logger.e("cancel");
                        // same as error
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(savePath));
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (name.equals(themeMeta.getName())) {
                            // 95 marks the package as downloaded; the last 5 points belong to
                            // saving the preview, and finishInstall sets 100.
                            progressBar.setProgress(95);
                        }
                        /*
                         * proceed according to the result
                         */
                        boolean ok = ThemeManager.getInstance().installTheme(name, savePath);
                        if (!ok) {
                            dismiss();
                            if(context instanceof Activity){
                                ToastUtils.showToastById((Activity) context, R.string.custom_download_failed);
                            }
                        }else{
                            downloadPreview(name,previewUrl);
                            EventTracker.getInstance().logDownloadTheme(name);
                        }
                    }

                    @Override
                    public void onError(int code, String message, Throwable e) {
                        // The partial file is removed, and the buttons are reset only when the
                        // dialog still shows this theme.
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(savePath));
                        if (name.equals(themeMeta.getName())) {
                            updateButtons();
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (name.equals(themeMeta.getName())) {
                            if (total > 0) {
                                // The 1.0f factor forces float division: 512 of 1024 bytes gives
                                // 0.5 * 95 = 47.5, which is truncated to 47. Long division would
                                // stay at 0 until the end.
                                int progress = (int) (1.0f * current / total * 95);
                                progressBar.setProgress(progress);
                            } else {
                                // pseudo progress
                                progressBar.setProgress(Math.min(pseudoProgress++, 90));
                            }
                        }
                    }
                });
                // The UI switches to the downloading state before the task is submitted, so the
                // bar and the cancel button are visible when the first callback arrives.
                showDownloadingState();
                downloadQueue.submit(task);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });

        // setTheme may run before onCreate, and refreshPreview then returns early because the
        // views are unbound; this call applies that theme now.
        refreshPreview();
        // The placement and the renderer are prepared here and used by show(). Dialog.show runs
        // onCreate on the first show, so they exist by the time show() checks them.
        adPlacement = AdConfigManager.getInstance().getPlacement("ThemeDownloadBanner");
        adBuilder = new NativeAdRenderer()
                .setContext(getContext())
                .bindViews(adContainer)
                .setLayoutRes(R.layout.ad_native_banner);
    }


    private String getTaskKey(ThemeMeta themeMeta) {
        return "DownloadTask:" + themeMeta.getName();
    }

    private void cancelDownload() {
        downloadQueue.cancel(getTaskKey(themeMeta));
        updateButtons();
    }

    private void updateButtons() {
        // While a task for the current theme is running, the downloading state stays; otherwise
        // the download button comes back and the bar restarts from 0.
        if (downloadQueue.isTaskRunning(getTaskKey(themeMeta))) {
            // disable download button
            showDownloadingState();
        } else {
            // show download button
            showDownloadButton();
            progressBar.setProgress(0);
        }
    }

    private void showDownloadButton() {
        downloadButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showDownloadingState() {
        cancelButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setTheme(ThemeMeta themeMeta) {
        this.themeMeta = themeMeta;
        refreshPreview();
    }

    private void refreshPreview() {
        // Both a theme and bound views are needed. Whichever of setTheme and onCreate runs later
        // does the work.
        if (themeMeta == null || themeName == null) {
            // ignore when not attached
            return;
        }
        updateButtons();
        themeName.setText(themeMeta.getThemeTitle());
        // The spinner is shown only when ImageUtils.isInPipeline reports that the preview URL is
        // not already in the image pipeline.
        if (!ImageUtils.isInPipeline(themeMeta.getPreviewURL())) {
            loadingView.show();
            loadingView.setVisibility(View.VISIBLE);
        }
        ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Only a final image that comes with info hides the spinner; on failure the
                // spinner stays visible.
                if (imageInfo != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
        AbstractDraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setAutoPlayAnimations(true)
                        .setUri(themeMeta.getPreviewURL())
                        .build();
        themeImage.setController(draweeController);
    }

    @Override
    public void show() {
        super.show();
        // Both flags are reset on every show, so ad state from an earlier showing cannot reveal
        // the banner early.
        adReadyToShow = false;
        adLoaded = false;
        // When isFkLogEnabled is set, no ad is loaded and the ad area stays hidden.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            if (adPlacement != null) {
                // The delay timer starts before the load, so the 500 ms count runs alongside the
                // ad request.
                scheduleAdShow();
                adPlacement.load(new AdLoadListener() {
                    @Override
                    public void onAdFailed(Throwable throwable) {
                    }

                    @Override
                    public void onAdLoaded(AdWrapper loadedAd) {
                        loadedAd.setListener(adPlacement);
                        adLoaded = true;
                        // If the delay has already passed, the banner is revealed now; otherwise
                        // the timer callback reveals it.
                        if (adReadyToShow) {
                            adWrap.setVisibility(View.VISIBLE);
                        }
                        if (adBuilder != null) {
                            adBuilder.setNativeAd(loadedAd, adPlacement);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            }
        }else{
            adWrap.setVisibility(View.GONE);
        }
    }

    private void scheduleAdShow() {
        if (adWrap != null) {
            adWrap.setVisibility(View.GONE);
        }
        // Any earlier timer is disposed, so repeated show calls leave only one pending reveal.
        if (adDelayDisposable != null) {
            adDelayDisposable.dispose();
        }
        if (adPlacement == null || UsageDataStore.getInstance().isFkLogEnabled()) {
            return;
        }

        // Observable.timer emits off the main thread, so observeOn moves the visibility change
        // back onto it.
        adDelayDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        if (adLoaded) {
                            adWrap.setVisibility(View.VISIBLE);
                        } else {
                            adReadyToShow = true;
                        }
                    }
                });
    }


    /**
     * Writes the encoded preview to <themesDir>/<name>/preview.jpg. The subscriber runs on the
     * thread that delivers the result, so UI work is posted through progressBar.
     */
    private void downloadPreview(final String name, String previewURL) {
        final String fileName = "preview.jpg";
        final String saveDir = ThemeManager.getInstance().getThemesDirectory() + File.separator + name;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(previewURL)).build();
        // fetchEncodedImage returns the undecoded bytes, so the preview is saved in its original
        // encoding without decoding a bitmap.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                imagePipeline.fetchEncodedImage(imageRequest, "ThemeDownloadDialog");
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Only the final result is written; intermediate results are ignored.
                if (dataSource.isFinished()) {
                    CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                    if (result != null) {
                        try {
                            PooledByteBuffer byteBuffer = result.get();
                            PooledByteBufferInputStream in = new PooledByteBufferInputStream(byteBuffer);
                            try {
                                File file = new File(saveDir + File.separator + fileName);
                                org.apache.commons.io.FileUtils.copyToFile(in, file);
                                // The theme check is repeated inside the posted runnable because
                                // setTheme may run between posting and running.
                                if (TextUtils.equals(name, themeMeta.getName())) {
                                    // update progress to 100%
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.equals(name, themeMeta.getName())) {
                                                finishInstall();
                                                /*
                                                 * Show ad
                                                 */
                                                if(AppConfig.getInstance().getBoolean("showInterstitialAdDirectly")) {
                                                    interstitialAd = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
                                                        @Override
                                                        public void onReady() {
                                                            try{
                                                                getContext().startActivity(new Intent(getContext(), ResultActivity.class));
                                                            }catch (Exception e){
                                                                // ignored
                                                            }
                                                        }
                                                    });
                                                    // ResultActivity opens directly when no interstitial
                                                    // was created or when show() returns false;
                                                    // otherwise the onReady callback starts it.
                                                    if(interstitialAd == null){
                                                        getContext().startActivity(new Intent(getContext(), ResultActivity.class));
                                                    }else{
                                                        boolean show = interstitialAd.show();
                                                        if(!show){
                                                            getContext().startActivity(new Intent(getContext(), ResultActivity.class));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                            } finally {
                                // The stream is closed before the outer finally releases the
                                // pooled buffer it reads from.
                                Closeables.closeQuietly(in);
                            }
                        } finally {
                            CloseableReference.closeSafely(result);
                        }
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // The theme is installed, so it still becomes the default and the
                        // dialog closes, only without a saved preview.
                        if (TextUtils.equals(name, themeMeta.getName())) {
                            finishInstall();
                        }
                    }
                });
            }
        }, CallerThreadExecutor.getInstance());
    }

    /** Ends an install at 100% with the theme as the default and the dialog closed. */
    private void finishInstall() {
        // The progress and the default theme are set before dismiss, which also cancels any task
        // still registered under this theme's key.
        progressBar.setProgress(100);
        ThemeManager.getInstance().setDefaultTheme(themeMeta.getName());
        updateButtons();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one from finishInstall, stops the preview animation, resets
        // the buttons and cancels the current theme's download.
        super.dismiss();
        // clear animation
        Animatable animatable = themeImage.getController().getAnimatable();
        if (animatable != null) {
            animatable.stop();
        }
        updateButtons();
        cancelDownload();
    }
}
