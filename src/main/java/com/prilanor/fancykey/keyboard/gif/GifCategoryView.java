package com.prilanor.fancykey.keyboard.gif;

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
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.util.ShareUtils;

import java.util.List;

/**
 * One page of the GIF pager for a single category. A tapped GIF is shared to the editor's app,
 * or sent as a link, and added to the history.
 */
@SuppressLint("ViewConstructor")
public class GifCategoryView extends FrameLayout implements Reloadable {
    private BaseGifWidget gifWidget;
    private String categoryName;
    private GifRepository dataSource;
    private GifCategoryView2 parent;
    private boolean portrait;

    public GifCategoryView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Call after the builder set portrait: two columns in portrait, three otherwise.
     */
    public void createContent(@NonNull Context context) {
        gifWidget = portrait ? new TwoColumnGifWidget(context) : new ThreeColumnGifWidget(context);
        addView(gifWidget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gifWidget.setGifTapListener(new BaseGifWidget.GifTapListener() {
            @Override
            public void onGifTapped(@NonNull GifData gif) {
                // Taps after reload (no parent) are ignored.
                if (parent == null || TextUtils.isEmpty(gif.getUrl())) {
                    return;
                }
                Uri uri = Uri.parse(gif.getUrl());
                // The file is shared when the image cache holds it and the editor's app takes it;
                // otherwise the link is sent as text.
                if (!ImageUtils.isCached(uri)
                        || !ShareUtils.shareImageToPackage(getContext(), uri, dataSource.getCurrentCategory(), "gif")) {
                    parent.shareGif(uri);
                }
                dataSource.addToHistory(gif);
                parent.ensureCurrentCategory();
                EventTracker.getInstance().logInputGif();
            }
        });
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void scrollToTop() {
        gifWidget.scrollToTop();
    }

    /**
     * true while the category loads (the loading view), false shows the grid.
     */
    public void setGifsShown(boolean loading) {
        gifWidget.setLoading(loading);
    }

    public void showLoading() {
        gifWidget.setLoading(true);
    }

    /**
     * Items for another category are dropped.
     */
    public void updateGifs(String category, List<GifData> gifs) {
        if (TextUtils.equals(category, categoryName)) {
            gifWidget.loadGifs(gifs, -1);
            gifWidget.setLoading(false);
        }
    }

    /**
     * The retry button loads the failed category again; the trending title loads the trending
     * page.
     */
    public void setRetryCategory(final String category) {
        gifWidget.showRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(dataSource.getTrendingTitle(), category)) {
                    dataSource.loadTrending();
                } else {
                    dataSource.loadSearchResults(category);
                }
            }
        });
    }

    @Override
    public void reload() {
        parent = null;
    }

    public static class GifCategoryViewBuilder {
        private final Context context;
        private String categoryName;
        private GifRepository dataSource;
        private GifCategoryView2 parent;
        private boolean portrait;

        public GifCategoryViewBuilder(Context context) {
            this.context = context;
        }

        public GifCategoryViewBuilder withCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public GifCategoryViewBuilder withDataSource(GifRepository dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public GifCategoryViewBuilder withParent(GifCategoryView2 parent) {
            this.parent = parent;
            return this;
        }

        public GifCategoryViewBuilder withPortrait(boolean portrait) {
            this.portrait = portrait;
            return this;
        }

        public GifCategoryView build() {
            GifCategoryView view = new GifCategoryView(context);
            view.categoryName = categoryName;
            view.dataSource = dataSource;
            view.parent = parent;
            view.portrait = portrait;
            return view;
        }
    }
}
