/*
 * Shows a full-screen picker of background images grouped by category, one swipeable page per
 * category, and hands the chosen image path back to the calling screen. The metadata list arrives
 * as a sticky event on the app bus, is grouped by type into metaDataByType, and each category is
 * turned into a page holding a two-column grid, with "default" pinned first. Tapping an item
 * either downloads it into the cache and moves or unzips it into place, or uses the file already
 * present, then opens a preview dialog. Applying from that dialog sets RESULT_OK with the path
 * under "bmp_path" and finishes; onDestroy cancels downloads, disposes the bus subscription and
 * recycles the ad placement.
 */
package com.prilanor.fancykey.themeedit.BgRes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.base.TemplateActivity;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.download.FileDownloadTask;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.orm.ResourceSync;
import com.prilanor.fancykey.themeedit.binder.ResourceItem;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.view.BgRes2ClipDialog;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;

import me.drakeet.multitype.Items;

public class BgResActivity extends TemplateActivity {
    /**
     * Total grid width in spans; every cell takes half of it, so the grid always has two columns.
     */
    private final int spanCount = 10;

    @BindView(R.id.loading)
    AVLoadingIndicatorView mLoading;
    @BindView(R.id.bg_res_category_pager)
    ViewPager mCateGoryPager;
    @BindView(R.id.bg_res_category_indicator)
    CustomBgResPagerIndicator mPagerIndicator;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Holds the bus subscription made in loadBackgroundMetas so onDestroy can drop it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private List<BackgroundMeta> backgroundMetas;

    private ProgressDialog progressDialog;
    /**
     * Category name to its metadata list; rebuilt by groupMetaDataByType and read when pages are
     * built, and after grouping it always contains "default".
     */
    private Map<String, List<MetaData>> metaDataByType = new HashMap<>();

    private PagerAdapter pagerAdapter;
    /**
     * Parallel to pageViews by index: the page at position i shows category i, which getPageTitle
     * and the indicator rely on.
     */
    private List<String> categoryNames;
    private List<View> pageViews;
    private NativeAdPlacement interstitialAd;
    /**
     * Shared downloader: each tap cancels all its tasks first, and so do cancelling the progress
     * dialog and onDestroy.
     */
    private HttpTaskManager downloader = new HttpTaskManager(5);
    /**
     * Intent extra key under which returnResult passes the chosen image path.
     */
    private final String bmpPathKey = "bmp_path";
    private InterstitialAdBase interstitialAdHandle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bg_res;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // The sticky subscription may deliver at once, so the toolbar is set up before the pager
        // can be built.
        initToolbar();
        loadInterstitialAd();
        loadBackgroundMetas();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        // requestWindowFeature only takes effect if called before any content is added to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_return_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     finish();
                                                 }
                                             }
        );
    }

    private void loadInterstitialAd() {
        // Placement looked up by the name "InterstitialAd" and preloaded here; showInterstitialAd
        // builds a separate handle through the factory under the same name.
        interstitialAd = AdConfigManager.getInstance().getPlacement( "InterstitialAd");
        interstitialAd.loadAds();
    }

    /**
     * Builds a fresh adapter over a new Items list for one category's grid; each cell tap goes to
     * applyBackground.
     */
    private void populateCategory(RecyclerView recyclerView, String category) {
        Items items = new Items();

        me.drakeet.multitype.MultiTypeAdapter adapter = new me.drakeet.multitype.MultiTypeAdapter(items);
        adapter.register(ResourceItem.class, new BgMetaAdapter(this, new BgMetaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ResourceItem item) {
                applyBackground(item);
            }
        }));
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanCount / 2;
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        items.clear();

        List<String> categories = new ArrayList<>(metaDataByType.keySet());
        // The loop only matches the single key equal to category, so the grid gets exactly
        // metaDataByType.get(category); an unknown category leaves the grid empty.
        if (categories.contains(category)) {
            for (String type : categories) {
                if (TextUtils.equals(type, category)) {
                    List<MetaData> typedMetaDatas = metaDataByType.get(type);
                    for (MetaData metaData : typedMetaDatas) {
                        items.add(new ResourceItem(metaData, type));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * createPageViews must run first because it also rebuilds categoryNames, which the adapter
     * titles and the indicator then use.
     */
    private void setupPager() {
        pageViews = createPageViews();
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view itself is returned as the page key, which isViewFromObject
                // compares by identity.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view stays in pageViews, so swiping back re-adds the same view instead of
                // building it again.
                container.removeView(pageViews.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categoryNames.get(position);
            }

        };
        mCateGoryPager.setAdapter(pagerAdapter);
        mPagerIndicator.bindPager(mCateGoryPager, categoryNames);
    }

    private List<View> createPageViews() {
        List<View> pageViews = new ArrayList<>();
        // HashMap key order is unspecified; only "default" gets a fixed place, at index 0, the
        // rest keep whatever order keySet gives.
        categoryNames = new ArrayList<>(metaDataByType.keySet());
        if (categoryNames.contains("default")) {
            categoryNames.remove("default");
            categoryNames.add(0, "default");
        }
        for (String category : categoryNames) {
            View pageView = createCategoryView(category);
            pageViews.add(pageView);
        }
        return pageViews;
    }

    private View createCategoryView(String category) {
        getLayoutInflater();
        View pageView = LayoutInflater.from(this).inflate(R.layout.item_bg_res, null);
        // Tags the page with its category name.
        pageView.setTag(category);
        populateCategory(ButterKnife.findById(pageView, R.id.bg_res_recycle), category);
        return pageView;
    }

    /**
     * Keeps only non-empty lists whose first element is a BackgroundMeta; empty lists are dropped
     * without being posted back.
     */
    private void loadBackgroundMetas() {
        disposables.add(EventBus.getInstance().observeSticky(List.class)
                .filter(new Predicate() {
                    @Override
                    public boolean test(@NonNull Object obj) throws Exception {
                        List list = (List) obj;
                        if (list.isEmpty()) {
                            return false;
                        }
                        if (list.get(0) instanceof BackgroundMeta) {
                            return true;
                        } else {
                            // Not meant for this screen: hand the list back to the bus
                            EventBus.getInstance().postSticky(list);
                            return false;
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(@NonNull Object obj) throws Exception {
                        // The cast trusts the whole list from a check of its first element only.
                        List<BackgroundMeta> backgroundMetas = (List<BackgroundMeta>) obj;
                        Logger.e("getBgMeta");
                        BgResActivity.this.backgroundMetas = backgroundMetas;
                        // Each new delivery regroups and builds a new pager from scratch.
                        groupMetaDataByType(BgResActivity.this.backgroundMetas);
                        setupPager();
                    }
                }));
    }

    /**
     * Resets any earlier grouping, then fills the map in two passes. The first pass copies into
     * "default" every entry with a non-empty type other than "default" that ResourceSync reports
     * as new; the second files each entry under its own type, with an empty type counting as
     * "default". Example: A (type ""), B ("nature", new), C ("nature", not new) gives default =
     * [B, A] and nature = [B, C], so new items show twice.
     */
    private void groupMetaDataByType(List<BackgroundMeta> backgroundMetas) {
        metaDataByType.clear();
        // Null on the first call, since setupPager has not run yet; on later calls the old names
        // and indicator binding are dropped.
        if (categoryNames != null) {
            categoryNames.clear();
            mPagerIndicator.detach();
        }
        if (pageViews != null) {
            pageViews.clear();
            // pagerAdapter is set alongside pageViews in setupPager, so it is non-null here.
            pagerAdapter.notifyDataSetChanged();
        }

        // Created even when empty, so a "default" page is always shown.
        metaDataByType.put("default", new ArrayList<MetaData>());
        List<MetaData> defaultList = metaDataByType.get("default");

        for (MetaData metaData : backgroundMetas) {
            String type = metaData.getType();
            if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, "default")
                    && ResourceSync.isNewResource(metaData)) {
                defaultList.add(metaData);
            }
        }
        for (MetaData metaData : backgroundMetas) {
            String type = metaData.getType();
            if (TextUtils.isEmpty(type)) {
                type = "default";
            }
            if (!metaDataByType.containsKey(type)) {
                metaDataByType.put(type, new ArrayList<MetaData>());
            }
            metaDataByType.get(type).add(metaData);
        }
    }

    /**
     * Created once and reused across downloads, with a horizontal bar from 0 to 100; cancelling
     * the dialog cancels every running download.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.downloading_bg);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloader.cancelAll();
                }
            });
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Needs showProgressDialog to have created the dialog first; the long is cut to int, which
     * fits because callers pass percentages.
     */
    private void updateProgress(long progress) {
        progressDialog.setProgress((int) progress);
    }

    @Override
    protected void onDestroy() {
        // Stops pending downloads and drops the bus subscription before the activity goes away.
        downloader.cancelAll();
        disposables.dispose();
        if(interstitialAd != null){
            interstitialAd.recycle();
        }
        super.onDestroy();
    }

    /**
     * Cancels any earlier download so one runs at a time. A download happens only when the file is
     * missing and a URL exists; otherwise, including a missing file with no URL, the preview
     * dialog opens straight away.
     */
    private void applyBackground(final ResourceItem item) {
        downloader.cancelAll();
        if (!item.meta.exists() && !TextUtils.isEmpty(item.meta.getDownloadURL())) {
            File destFile = new File(getCacheDir(), item.meta.getDownloadName());
            // Canonical resolution rejects a download name such as "../x" that would place the
            // file outside the cache dir.
            if (!isWithinDir(getCacheDir(), destFile)) {
                ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                return;
            }
            String dest = destFile.getAbsolutePath();
            // Spaces become %20 in the second URL; the task receives both the raw and the encoded
            // form.
            String urlForDowload = item.meta.getDownloadURL().replace(" ", "%20");
            FileDownloadTask downloadTask =
                    new FileDownloadTask(item.meta.getDownloadURL(), urlForDowload, dest, new HttpCallback<File>() {
                        @Override
                        public void onStart() {
                            showProgressDialog();
                            // The bar starts at 3 so it shows movement before the first progress
                            // report.
                            updateProgress(3);
                        }

                        @Override
                        public void onCancel() {
                            dismissProgressDialog();
                            ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25.
                            // Values of 3 or less are skipped so the bar never drops below its
                            // starting 3.
                            long progress = current * 100 / total;
                            if (progress > 3) {
                                updateProgress(progress);
                            }
                        }

                        @Override
                        public void onSuccess(File output) {
                            dismissProgressDialog();
                            String dest = output.getPath();
                            // A .zip is checked and extracted into the resource dir, and the
                            // downloaded archive is deleted in finally whatever the outcome; any
                            // other file is moved to the resource file path.
                            if (dest.endsWith(".zip")) {
                                try {
                                    net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(dest);
                                    if (zipFile.isValidZipFile()) {
                                        // Every entry is checked before zipFile.extractAll below runs; an
                                        // entry resolving outside the resource dir throws into the
                                        // catch.
                                        checkZipEntries(dest, item.meta.getResourceDir());
                                        zipFile.extractAll(item.meta.getResourceDir());
                                    } else {
                                        throw new IOException("Invalid zip file");
                                    }
                                } catch (Exception e) {
                                    dismissProgressDialog();
                                    ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                                    return;
                                } finally {
                                    org.apache.commons.io.FileUtils.deleteQuietly(output);
                                }
                            } else {
                                try {
                                    File resDst = new File(item.meta.getResourceFilePath());
                                    // commons-io moveFile throws if the destination already
                                    // exists, which lands in the catch, deletes the download and
                                    // shows the failure toast.
                                    org.apache.commons.io.FileUtils.moveFile(output, resDst);
                                } catch (IOException e) {
                                    org.apache.commons.io.FileUtils.deleteQuietly(output);
                                    ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                                    return;
                                }
                            }
                            // Reached only once the resource is in place: open the preview, then
                            // tell theme listeners.
                            showClipDialog(item);
                            ThemeManager.getInstance().notifyListeners(BgResActivity.this);
                        }

                        @Override
                        public void onError(int code, String msg, Throwable e) {
                            dismissProgressDialog();
                            // Removes whatever partial file was written to the cache path.
                            org.apache.commons.io.FileUtils.deleteQuietly(new File(dest));
                            ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                        }

                    });
            downloader.submit(downloadTask);
        } else {
            showClipDialog(item);
            ThemeManager.getInstance().notifyListeners(BgResActivity.this);
        }
    }

    /**
     * The dialog is sized by the image's aspect ratio and shown at once; the bitmap is decoded on
     * an io thread, sampled to the dialog's size, and delivered on the main thread.
     */
    private void showClipDialog(final ResourceItem item) {
        float dialogHeightToWidthScale = BitmapUtils.getImageAspectRatio(item.meta.getResourceFilePath());
        final BgRes2ClipDialog dialog = new BgRes2ClipDialog(this, dialogHeightToWidthScale);
        dialog.show();

        Single
                .fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        return BitmapUtils.decodeSampledBitmap(item.meta.getResourceFilePath(), dialog.getWidth(), dialog.getHeight());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap bitmap) {
                        dialog.setUnlockMode(false);
                        dialog.setPreviewBitmap(bitmap);
                        // Listeners are attached only after the bitmap arrives, so Apply cannot
                        // fire before the preview is shown.
                        dialog.setListener(new BgRes2ClipDialog.ClipActionListener() {
                            @Override
                            public void onUnlock() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onApply() {
                                dialog.dismiss();
                                // returnResult finishes the activity, so the ad, when shown,
                                // appears over whatever screen follows.
                                returnResult(item.meta);
                                Random rand = new Random();
                                // Java's % keeps the sign, so odd negatives give -1 and fail the
                                // test: 4 shows an ad, -7 does not, about half of all values pass.
                                if (rand.nextInt() % 2 == 0) {
                                    showInterstitialAd();
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) {
                        // A decode failure uses the same toast as a failed download.
                        ToastUtils.showShortToastById(BgResActivity.this, R.string.custom_download_failed);
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * keeps a sibling such as "/data/cachex/a" from matching base "/data/cache".
     * "/data/cache/../x" resolves to "/data/x" and fails, and any IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the archive with java.util.zip and throws at the first entry whose name, joined to
     * destDir, resolves outside it, such as "../../a"; the archive is closed in finally on both
     * paths.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!isWithinDir(dir, new File(dir, entry.getName()))) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Hands the resource path back under bmpPathKey with RESULT_OK and closes the screen.
     */
    private void returnResult(MetaData meta) {
        Intent intent = new Intent();
        intent.putExtra(bmpPathKey, meta.getResourceFilePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a fresh interstitial handle with an empty ready callback and returns true only if one
     * was created and its show call succeeded; the caller ignores the result.
     */
    private boolean showInterstitialAd() {
        interstitialAdHandle = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
            @Override
            public void onReady() {
            }
        });
        return interstitialAdHandle != null && interstitialAdHandle.show();
    }
}
