/*
 * Shows the stickers of one category in a grid and shares a sticker when it is tapped.
 * StickerPager builds each page through StickerViewBuilder and then calls setupView, which creates
 * the grid widget that the other methods rely on. Loaded lists arrive through updateStickers, and
 * loading and error states through setLoading and setRetryCategory. A tap goes back to the pager
 * for sharing and to StickerRepository for history.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class StickerCategoryPage extends FrameLayout implements Reloadable, ThemeCallback {
    /**
     * Grid widget created in setupView and null until then, so refresh, updateStickers,
     * setLoading, setRetryCategory and showEmptyState must come after setupView.
     */
    private BaseStickerWidget stickerView;
    private String categoryName;
    private StickerRepository dataSource;
    private StickerPager parent;
    private boolean portrait;
    /**
     * Last list shown here; while it is non-empty, updateStickers ignores new lists unless they
     * are for the history category.
     */
    private List<StickerData> stickers = new ArrayList<>();

    public StickerCategoryPage(@NonNull Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setupView(@NonNull Context context) {
        // The column count follows the portrait flag, so setPortrait must come before this call:
        // three columns in portrait, six otherwise.
        stickerView = portrait ? new ThreeColumnStickerWidget(context) : new SixColumnStickerWidget(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(stickerView, params);
        stickerView.setStickerTapListener(new StickerTapListener() {
            @Override
            public void onStickerTapped(StickerData item) {
                if (item != null && item.isValid()) {
                    Uri uri = Uri.parse(item.uriString);
                    // Only stickers whose image is already cached are shared or logged; a tap on
                    // one that is still downloading does nothing.
                    if (ImageUtils.isCached(uri)) {
                        if (parent != null) {
                            // First tries to send the image straight to the package named by the
                            // repository's current category; when that returns false, the pager's
                            // text share is used instead.
                            if (!ShareUtils.shareImageToPackage(getContext(), uri, StickerCategoryPage.this.dataSource.getCurrentCategory(), item.mimeType())) {
                                parent.shareSticker(uri);
                            }

                            // Resets the category strip after a share.
                            if (parent.getCategoryChangeListener() != null) {
                                parent.getCategoryChangeListener().onCategoryReset();
                            }

                            // Moves the sticker to the newest position in history, or adds it
                            // there.
                            if (dataSource != null) {
                                dataSource.addToHistory(item);
                            }
                        }

                        // Counted whenever the image is cached, even after reload has cleared
                        // parent and nothing was shared.
                        EventTracker.getInstance().logInputSticker();
                    }
                }
            }
        });
        onComplete();
    }

    public void setParent(StickerPager parent) {
        this.parent = parent;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDataSource(StickerRepository dataSource) {
        this.dataSource = dataSource;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme updates reach the page only while it is attached; removing the listener on detach
        // stops the manager holding pages that have left the window.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public void refresh() {
        stickerView.scrollToTop();
    }

    public void updateStickers(String category, List<StickerData> items) {
        // Replaces content only for the history list, which changes after every share, or when
        // this page shows nothing yet; a later non-empty list for any other category is ignored.
        if (TextUtils.equals(dataSource.getHistoryTitle(), category) || stickers.isEmpty()) {
            // The category must also be this page's own name; for example, a "Trending" result
            // reaching an empty "History" page is dropped.
            if (TextUtils.equals(category, categoryName) && (items == null || items.isEmpty())) {
                stickerView.showEmptyView();
            } else if (TextUtils.equals(category, categoryName)) {
                stickers.clear();
                stickers.addAll(items);

                stickerView.loadStickers(stickers, -1, false);
                stickerView.setContentShown(false);
            }
        }
    }

    public void setLoading(boolean loading) {
        stickerView.setContentShown(loading);
    }

    /**
     * The retry button reloads the given category through the repository, which sends "trending"
     * to the featured feed.
     */
    public void setRetryCategory(final String category) {
        stickerView.showRetry(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.loadCategory(getContext(), category);
            }
        });
    }

    public void showEmptyState() {
        stickerView.showEmptyView();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void reload() {
        // Dropping the pager reference stops taps from sharing or touching history after a reload.
        parent = null;
    }

    /**
     * Copies the collected settings into a new page but does not call setupView, so the caller
     * must do that next.
     */
    public static class StickerViewBuilder {
        private String categoryName;
        private StickerRepository dataSource;
        private StickerPager parent;
        private boolean portrait;
        private Context context;

        public StickerViewBuilder(Context context) {
            this.context = context;
        }

        public StickerViewBuilder withCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public StickerViewBuilder withDataSource(StickerRepository dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public StickerViewBuilder withParent(StickerPager parent) {
            this.parent = parent;
            return this;
        }

        public StickerViewBuilder withPortrait(boolean portrait) {
            this.portrait = portrait;
            return this;
        }

        public StickerCategoryPage build() {
            StickerCategoryPage view = new StickerCategoryPage(context);
            view.setCategoryName(categoryName);
            view.setDataSource(dataSource);
            view.setParent(parent);
            view.setPortrait(portrait);
            return view;
        }
    }
}
