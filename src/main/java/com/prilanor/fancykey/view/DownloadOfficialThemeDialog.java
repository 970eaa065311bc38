/*
 * A dialog that previews a theme and downloads, installs and applies it, with a banner ad.
 * setTheme and onCreate both call loadPreview, so the preview appears whichever of them runs last.
 * The download button either opens a market page or submits a download task keyed by the theme
 * name. The task's callbacks move the progress bar through 0–95 and install the theme.
 * cachePreview then stores the preview off the main thread and posts progress 100, sets the
 * default theme, dismisses, and may open PhotoResultActivity. Each callback compares the theme
 * name it captured with the dialog's current theme before touching the UI. The banner is requested
 * in onStart unless isFkLogEnabled is set, and recycled in onStop.
 */
package com.prilanor.fancykey.view;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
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
import com.prilanor.fancykey.activity.PhotoResultActivity;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.views.RobotoTextView;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Dialog shows download progress for new theme
 */
public class DownloadOfficialThemeDialog extends Dialog {

    @BindView(R.id.theme_image)
    SimpleDraweeView themeImage;

    @BindView(R.id.theme_name)
    RobotoTextView themeName;

    @BindView(R.id.download_button)
    Button downloadButton;

    @BindView(R.id.download_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.cancel_button)
    Button cancelButton;

    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;

    /**
     * Set through setTheme. The button handlers, dismiss and every task-key lookup read its name.
     */
    private ThemeMeta theme;
    private Context context;

    /**
     * Created in onCreate. Cancelling and status checks find a task through the same key that
     * buildTaskKey gave it at submit time.
     */
    private HttpTaskManager downloadManager;

    @BindView(R.id.ad_container)
    RelativeLayout adContainer;

    @BindView(R.id.ad_wrap)
    RelativeLayout adWrap;

    /**
     * Pending 500 ms timer that may reveal the banner. It is disposed before a new one starts.
     */
    private io.reactivex.disposables.Disposable loadingSubscription;

    private NativeAdPlacement bannerPlacement;

    private NativeAdRenderer bannerAdBuilder;
    private InterstitialAdBase interstitialAd;

    /**
     * Static, so every instance of this dialog shares one thread. Preview files are written one
     * after another, away from the main thread.
     */
    private static final ExecutorService PREVIEW_EXECUTOR = Executors.newSingleThreadExecutor();

    public DownloadOfficialThemeDialog(Context context) {
        super(context, R.style.PhotoThemeDownloadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_official_theme);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        ButterKnife.bind(this);
        this.downloadManager = new HttpTaskManager(2);

        applyFonts();
        setupButtons();
        // Covers the case where setTheme ran before the views were bound, when loadPreview
        // returned early.
        loadPreview();
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilt on every start, before requestBannerAd hands a loaded ad to it.
        setupBannerBuilder();
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            loadBannerPlacement();
            requestBannerAd();
        } else {
            // With isFkLogEnabled set, no banner is requested and its area is hidden.
            adWrap.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        recycleAd();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stop the preview animation
        Animatable animatable = themeImage.getController().getAnimatable();
        if (animatable != null) {
            animatable.stop();
        }

        refreshButtons();
        // Dismissing also cancels this theme's download. Closing the dialog therefore stops a
        // download in progress, and cancelDownload refreshes the buttons once more afterwards.
        cancelDownload();
    }

    private void recycleAd() {
        if (bannerPlacement != null) {
            bannerPlacement.recycle();
        }

    }

    private void setupButtons() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A theme with a package name is installed from its market page. Nothing is
                // downloaded for it.
                if (!TextUtils.isEmpty(theme.getThemePackageName())) {
                    dismiss();
                    AppHelper.openMarketPage(getContext(), theme.getThemePackageName());
                    return;
                }

                // Asks the result and input-test placements to load their ads when the download
                // starts.
                if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                    NativeAdPlacement resultPlacement = AdConfigManager.getInstance().getPlacement("DownloadThemeResult");
                    NativeAdPlacement inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
                    resultPlacement.loadAds();
                    inputTestPlacement.loadAds();
                }

                // Adding the current millisecond count to the theme name gives each download its
                // own path, even when the same theme is downloaded again.
                final String downloadPath = CacheUtils.cacheDir() + File.separator + theme.getName() +
                        System.currentTimeMillis();

                // Copies taken when the download starts. The callbacks use them even if setTheme
                // later swaps the dialog's theme.
                final String name = theme.getName();
                final String previewUrl = theme.getPreviewURL();
                final FileDownloadTask task = new FileDownloadTask(buildTaskKey(theme), theme
                        .getPackageURL(), downloadPath, new HttpCallback<File>() {
                    // Fake progress used when the server gives no total size.
                    private int progressTick = 0;

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {
                        com.orhanobut.logger.Logger.e("cancel");
                        // Deletes the partial file, as onError does, so a stopped download leaves
                        // nothing in the cache.
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(downloadPath));
                    }

                    @Override
                    public void onSuccess(File obj) {
                        // Moves the progress bar only if the dialog still shows the theme that was
                        // downloaded. Installation itself runs whichever theme is showing.
                        if (name.equals(theme.getName())) {
                            progressBar.setProgress(95);
                        }

                        // When installation fails the dialog dismisses, and the toast appears only
                        // if the context is an Activity. When it succeeds, cachePreview drives the
                        // remaining steps.
                        boolean installSuccess = ThemeManager.getInstance().installTheme(name, downloadPath);
                        if (!installSuccess) {
                            dismiss();
                            if (context instanceof Activity) {
                                ToastUtils.showToastById((Activity) context, R.string.custom_download_failed);
                            }
                        } else {
                            // cache preview
                            cachePreview(name, previewUrl);
                            EventTracker.getInstance().logDownloadTheme(name);
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg, Throwable t) {
                        org.apache.commons.io.FileUtils.deleteQuietly(new File(downloadPath));
                        if (name.equals(theme.getName())) {
                            refreshButtons();
                        }
                    }

                    @Override
                    public void onProgress(long count, long total) {
                        if (name.equals(theme.getName())) {
                            if (total > 0) {
                                // Example: 500 of 1000 bytes gives 0.5 × 95 = 47 after truncation.
                                // The top of the scale is left for install and preview caching.
                                progressBar.setProgress((int) ((float) count / total * 95));
                            } else {
                                // With an unknown total, each callback adds one, starting from 0,
                                // and the value stops at 90.
                                progressBar.setProgress(Math.min(progressTick++, 90));
                            }
                        }
                    }
                });

                // The buttons switch to the downloading state before submit, so progress callbacks
                // find the bar already visible.
                showDownloadingButtons();
                downloadManager.submit(task);

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
    }


    private void loadBannerPlacement() {
        // The placement is looked up by name on every start. recycleAd releases it in onStop.
        bannerPlacement = AdConfigManager.getInstance().getPlacement("ThemeDownloadBanner");
    }

    private void setupBannerBuilder() {
        bannerAdBuilder = new NativeAdRenderer()
                .setContext(getContext())
                .bindViews(adContainer)
                .setLayoutRes(R.layout.item_photo_native_banner_ad);
    }

    private void requestBannerAd() {
        // The delayed reveal is scheduled before the load starts, so the banner area stays hidden
        // for at least 500 ms.
        showAdWithDelay();
        bannerPlacement.load(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdWrapper nativeAd) {
                // The placement is set as the ad's listener before the ad is handed to the
                // renderer inside adContainer.
                nativeAd.setListener(bannerPlacement);
                bannerAdBuilder.setNativeAd(nativeAd, bannerPlacement);
            }

            @Override
            public void onAdFailed(Throwable error) {
                com.orhanobut.logger.Logger.e(error.getMessage());
            }

            @Override
            public void onAdClicked() {

            }
        });
    }


    private void showAdWithDelay() {
        // Disposing the earlier timer leaves at most one reveal pending.
        if (loadingSubscription != null) {
            loadingSubscription.dispose();
        }

        if (bannerPlacement == null) {
            return;
        }

        if (adWrap != null) {
            adWrap.setVisibility(View.GONE);
        }

        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            loadingSubscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(@NonNull Object o) {
                            onDelayElapsed((Long) o);
                        }

                        public void onDelayElapsed(@NonNull Long time) {
                            // The wrapper is shown only if the placement holds at least one loaded
                            // ad at the moment the timer fires.
                            if (adWrap != null && bannerPlacement.getLoadedAds().size() > 0) {
                                adWrap.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    private String buildTaskKey(ThemeMeta theme) {
        // The key depends only on the name. For example, a theme named Neon always maps to
        // "DownloadTask:Neon", so cancel and status checks find the task without keeping a
        // reference to it.
        return "DownloadTask:" + theme.getName();
    }

    private void cancelDownload() {
        downloadManager.cancel(buildTaskKey(theme));
        // The buttons then show whatever status the manager reports for that key after the cancel.
        refreshButtons();
    }

    /**
     * Refresh buttons based on the download status
     */
    private void refreshButtons() {
        // Show buttons according to the download task status
        if (downloadManager.isTaskRunning(buildTaskKey(theme))) {
            showDownloadingButtons();
        } else {
            showIdleButtons();
            // reset progress to zero
            progressBar.setProgress(0);
        }
    }

    private void showIdleButtons() {
        downloadButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showDownloadingButtons() {
        cancelButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setTheme(ThemeMeta theme) {
        this.theme = theme;
        loadPreview();
    }

    /**
     * Set custom fonts
     */
    private void applyFonts() {
        FontUtils.applyFont(themeName, context, false);
        FontUtils.applyFont(downloadButton, context, true);
        FontUtils.applyFont(cancelButton, context, true);
    }

    /**
     * Load theme preview
     */
    private void loadPreview() {
        // Returns early until both a theme is set and the views are bound. This is why both
        // setTheme and onCreate call it.
        if (theme == null || themeName == null) {
            return;
        }
        refreshButtons();
        themeName.setText(theme.getThemeTitle());

        // The spinner appears only when the preview is not already in Fresco's pipeline.
        // onFinalImageSet hides it once an image has arrived.
        if (!ImageUtils.isInPipeline(theme.getPreviewURL())) {
            loadingView.show();
            loadingView.setVisibility(View.VISIBLE);
        }

        com.facebook.drawee.controller.BaseControllerListener<ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };

        // Autoplay starts an animated preview as soon as it loads. dismiss is where it is stopped.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .setUri(theme.getPreviewURL())
                .build();

        themeImage.setController(controller);
    }

    private void cachePreview(final String name, String previewUrl) {
        // The preview is saved as preview.jpg inside the installed theme's folder under the themes
        // directory.
        final String themeDir = ThemeManager.getInstance().getThemesDirectory() + File.separator + name;

        // fetchEncodedImage returns the raw encoded bytes rather than a decoded bitmap, so the
        // file keeps the image's original encoding.
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>>
                dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(previewUrl))
                        .build(), "ThemeDownloadDialog");

        // The subscriber runs on PREVIEW_EXECUTOR. Because of that the file copy stays off the
        // main thread, and the UI steps are posted back through progressBar.
        dataSource.subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>> dataSource) {

            }

            @Override
            protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<PooledByteBuffer>> dataSource) {
                // Acts only on the final result. Intermediate results do nothing.
                if (dataSource.isFinished()) {
                    com.facebook.common.references.CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                    if (imageReference != null) {
                        try {
                            PooledByteBuffer buffer = imageReference.get();
                            com.facebook.common.memory.PooledByteBufferInputStream is = new com.facebook.common.memory.PooledByteBufferInputStream(buffer);
                            try {
                                org.apache.commons.io.FileUtils.copyToFile(is, new File(themeDir + File.separator + "preview.jpg"));

                                // The name is checked before posting and again inside the
                                // Runnable, because the theme can change before the Runnable runs.
                                if (TextUtils.equals(name, theme.getName())) {
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.equals(name, theme.getName())) {
                                                progressBar.setProgress(100);
                                                ThemeManager.getInstance().setDefaultTheme(theme.getName());
                                                refreshButtons();
                                                // The dialog dismisses only after the preview file
                                                // has been written and the theme made the default.
                                                dismiss();
                                                
                                                if (AppConfig.getInstance().getBoolean("showInterstitialAdDirectly")) {
                                                    interstitialAd = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
                                                        @Override
                                                        public void onReady() {
                                                            try {
                                                                getContext().startActivity(new Intent(getContext(), PhotoResultActivity.class));
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                    // If the factory returns null or show() returns
                                                    // false, the result screen opens at once. Otherwise
                                                    // it is opened from onReady.
                                                    if (interstitialAd == null || !interstitialAd.show()) {
                                                        getContext().startActivity(new Intent(getContext(), PhotoResultActivity.class));
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }


                            } catch (Exception e) {
                                // A failed copy is only logged. The progress bar, default theme
                                // and dismissal are then left as they were.
                                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                            } finally {
                                com.facebook.common.internal.Closeables.closeQuietly(is);
                            }
                        } finally {
                            // Runs after the stream is closed. Closing the reference releases the
                            // pooled buffer back to Fresco.
                            com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                        }
                    }
                }
            }
        }, PREVIEW_EXECUTOR);
    }
}
