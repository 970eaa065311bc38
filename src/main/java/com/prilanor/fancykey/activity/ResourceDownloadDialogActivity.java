/*
 * Shows a dialog that cannot be dismissed by back or menu, downloads the resource described by a
 * MetaData extra into the cache directory, and then either unzips it into its resource directory
 * or moves it to its resource file path, while a native ad loads in the same dialog. The progress
 * bar is driven by a 20 ms ticker in progressHandler that adds one per tick and holds at 90 until
 * the download sets downloadState. updateProgress turns the download callbacks' -1 or 100 into
 * that state. Once the bar is at 90 or more, either updateProgress or the ticker calls
 * onDownloadComplete or onDownloadFailed. Both set the result and finish, except that success
 * leaves the dialog open when an ad has loaded.
 */
package com.prilanor.fancykey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.views.RobotoTextView;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloadDialogActivity extends BaseActivity {

    @BindView(R.id.ad_container)
    ViewGroup adLayout;
    @BindView(R.id.resource_thumb)
    SimpleDraweeView resourceThumb;
    @BindView(R.id.resource_mesage)
    RobotoTextView resourceMessage;
    @BindView(R.id.loading_progressbar)
    ProgressBar downloadProgressBar;
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adHelper;
    private MetaData metaData;
    /**
     * While this stays STATE_MAKING the ticker holds the bar at 90, so only a result reported
     * through updateProgress lets the bar reach 100.
     */
    private int downloadState = STATE_MAKING;
    private static final int STATE_MAKING = 0;
    private static final int STATE_DOWNLOAD_COMPLETE = 1;
    private static final int STATE_DOWNLOAD_FAILED = -1;
    /**
     * Every task is cancelled before each new download and again in onDestroy.
     */
    private HttpTaskManager downloader = new HttpTaskManager(5);
    /**
     * Set true only when the native ad loads; onDownloadComplete then sets the result but does not
     * finish, leaving the dialog and its ad open until the close button is pressed.
     */
    private boolean downloadFinished = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resource_download);
        ButterKnife.bind(this);
        resourceMessage.setText(getString(R.string.downloading));
        // Starts the ticker. Each message re-posts itself 20 ms later, so with no download result
        // the bar reaches 90 in about 1.8 s and waits there.
        progressHandler.sendEmptyMessageDelayed(0, 20);
        //ad
        adPlacement = AdConfigManager.getInstance().getPlacement("ResourceDownload");
        adHelper = new NativeAdRenderer();
        adHelper.setContext(this)
                .bindViews(adLayout)
                .setLayoutRes(R.layout.ad_resource_download);
        // The ad itself is only requested later, when the ticker passes 30.
        adHelper.showLoading();

        Intent data = getIntent();
        // Without the "resource_META" extra no download starts and metaData stays null, so the bar
        // holds at 90 and only the close button ends the dialog.
        if(data != null ){
            if(data.hasExtra("resource_META")) {
                metaData = (MetaData) data.getSerializableExtra("resource_META");
                startDownload(metaData);
                String iconUrl = metaData.getIconURL();
                if(TextUtils.isEmpty(iconUrl)){
                    resourceThumb.setVisibility(View.GONE);
                }else{
                    resourceThumb.setVisibility(View.VISIBLE);
                    resourceThumb.setImageURI(iconUrl);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticker messages stops the handler from touching the bar or the ad after
        // destruction.
        progressHandler.removeMessages(0);
        if(adPlacement != null){
            adPlacement.recycle();
        }
        if(downloader != null){
            downloader.cancelAll();
        }
    }

    /**
     * Cancels earlier tasks first, then resolves the download name inside getCacheDir(). A name
     * that resolves outside it, such as "../x", is reported as failure (-1) before any request is
     * made, and so is an IOException from resolving it.
     */
    private void startDownload(final MetaData metaData) {
        downloader.cancelAll();
        File targetFile = new File(getCacheDir(), metaData.getDownloadName());
        try {
            if (!isInsideDir(getCacheDir(), targetFile)) {
                updateProgress(-1);
                return;
            }
        } catch (IOException e) {
            updateProgress(-1);
            return;
        }
        final String targetPath = targetFile.getAbsolutePath();
        // Spaces are percent-encoded for the request URL; the unmodified URL is passed alongside
        // it.
        String url = metaData.getDownloadURL().replace(" ", "%20");
        FileDownloadTask task = new FileDownloadTask(metaData.getDownloadURL(), url, targetPath, new HttpCallback<File>() {
            @Override
            public void onStart() {
                // updateProgress acts only on -1 and 100, so this value and those from onProgress
                // leave the bar alone; only the ticker moves it.
                updateProgress(3);
            }

            @Override
            public void onCancel() {
                updateProgress(-1);
            }

            @Override
            public void onSuccess(File file) {
                String filePath = file.getPath();
                // Archives are validated, every entry is checked to land inside the resource
                // directory, and then all entries are extracted there; the downloaded archive is
                // deleted in finally whether or not this worked. Any other file is moved to
                // getResourceFilePath instead.
                if (filePath.endsWith(".zip")) {
                    try {
                        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filePath);
                        if (zipFile.isValidZipFile()) {
                            // The entries are read a second time with java.util.zip, so a name
                            // such as "../a" is rejected before extractAll writes anything.
                            if (!entriesStayInside(filePath, metaData.getResourceDir())) {
                                throw new IOException("Zip entry outside of target directory");
                            }
                            zipFile.extractAll(metaData.getResourceDir());
                        } else {
                            throw new IOException("Invalid zip file");
                        }
                        updateProgress(100);
                    } catch (Exception e) {
                        updateProgress(-1);
                    } finally {
                        org.apache.commons.io.FileUtils.deleteQuietly(file);
                    }
                } else {
                    try {
                        org.apache.commons.io.FileUtils.moveFile(file, new File(metaData.getResourceFilePath()));
                        updateProgress(100);
                    } catch (IOException e) {
                        updateProgress(-1);
                    }
                }
            }

            @Override
            public void onError(int code, String message, Throwable throwable) {
                updateProgress(-1);
                // The partial file at the target path is removed after the failure has been
                // reported.
                org.apache.commons.io.FileUtils.deleteQuietly(new File(targetPath));
            }

            @Override
            public void onProgress(long curSize, long totalSize) {
                // Percentage of bytes received; for example 512 of 2048 gives 25. Only values
                // strictly between 3 and 100 are passed on.
                long progress = 100 * curSize / totalSize;
                if(progress > 3 && progress < 100){
                    updateProgress((int) progress);
                }

            }
        });
        downloader.submit(task);
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The appended separator stops
     * a sibling such as "/cache2" from counting as inside "/cache". The directory itself counts as
     * inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Returns false at the first entry whose resolved path leaves destDir, and true for an archive
     * with no entries. The ZipFile is closed in finally on every path, including the early return.
     */
    private static boolean entriesStayInside(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (!isInsideDir(dir, new File(dir, entries.nextElement().getName()))) {
                    return false;
                }
            }
            return true;
        } finally {
            zip.close();
        }
    }

    /**
     * Acts only while the bar is bound. -1 fails at once, whatever the bar shows. 100 completes at
     * once only if the bar is already at 90 or more. Otherwise it just records completion, and the
     * ticker, no longer held at 90, runs on to 100 and completes from its switch.
     */
    public void updateProgress(int loadingPercent) {
        if(downloadProgressBar != null){
            if(loadingPercent == -1){
                downloadState = STATE_DOWNLOAD_FAILED;
                onDownloadFailed();
            }else if(loadingPercent == 100){
                downloadState = STATE_DOWNLOAD_COMPLETE;
                if(downloadProgressBar.getProgress()>= 90){
                    onDownloadComplete();
                }
            }
        }
    }

    /**
     * When metadata was received, the result carries the launching intent back to the caller.
     */
    private void onDownloadComplete(){
        downloadProgressBar.setProgress(100);
        downloadProgressBar.setVisibility(View.GONE);
        resourceMessage.setText(getString(R.string.set_successfully));
        if(metaData != null){
            setResult(RESULT_OK,getIntent());
        }else {
            setResult(RESULT_OK);
        }
        // With an ad loaded the dialog stays open, showing the success message.
        if(!downloadFinished){
            finish();
        }
    }

    /**
     * Failure finishes whether or not an ad has loaded.
     */
    private void onDownloadFailed(){
        downloadProgressBar.setProgress(100);
        downloadProgressBar.setVisibility(View.GONE);
        if(metaData != null){
            setResult(RESULT_CANCELED,getIntent());
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @OnClick(R.id.resource_close)
    void closeDialog() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // We don't want to allow back buttons
    }

    /**
     * Together with the empty onBackPressed, this leaves the close button or a download result as
     * the only ways out of the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键和菜单键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each tick below 100 adds one and re-posts after 20 ms, except that posting stops at 90 or
     * above while the state is still STATE_MAKING. The bar passes exactly 30 once, so the ad is
     * requested once. At 100 the tick dispatches on downloadState. The bar can only reach 100
     * after the state has left STATE_MAKING, so that case does nothing.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(downloadProgressBar.getProgress() < 100){
                if(downloadProgressBar.getProgress() == 30){
                    //load ad
                    adPlacement.load(new AdLoadListener() {
                        @Override
                        public void onAdLoaded(AdWrapper adWrapper) {
                            adHelper.setNativeAd(adWrapper,adPlacement);
                            // From here on, a successful download keeps the dialog open instead of
                            // finishing.
                            downloadFinished = true;
                        }

                        @Override
                        public void onAdFailed(Throwable throwable) {
                            downloadFinished = false;
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    });
                }

                if(downloadProgressBar.getProgress() >= 90 && downloadState == STATE_MAKING){
                    //do nothing
                }else{
                    int progress = downloadProgressBar.getProgress() + 1;
                    downloadProgressBar.setProgress(progress);
                    progressHandler.sendEmptyMessageDelayed(0, 20);
                }
            }else{
                switch (downloadState){
                    case STATE_MAKING:
                        break;
                    case STATE_DOWNLOAD_FAILED:
                        onDownloadFailed();
                        break;
                    case STATE_DOWNLOAD_COMPLETE:
                        onDownloadComplete();
                        break;
                }

            }

            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

}
