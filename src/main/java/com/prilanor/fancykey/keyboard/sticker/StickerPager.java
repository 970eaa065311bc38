/*
 * Horizontal pager that holds one StickerCategoryPage per sticker category and acts as the
 * StickerRepository's load callback. The constructor builds a page for every category the
 * repository knows and then opens the trending page. Selecting a page, by swipe or through
 * selectCategory, records it as current and asks the repository for history, trending or search
 * results. The repository answers through the callback methods, which post through the view's
 * handler and touch only the page that is still current. reload detaches the pages, the repository
 * and the panel.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.keyboard.emoji.KeyboardActionNoBindException;
import com.prilanor.fancykey.keyboard.emoji.vetical.PagerScroller;
import com.prilanor.fancykey.keyboard.emoji.vetical.ViewListAdapter;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class StickerPager extends FrameLayout implements Reloadable, StickerLoadCallback {
    private ViewPager viewPager;
    private StickerRepository repository;
    private EmojiPanel panel;
    /**
     * Receives category changes and resets; StickerCategoryPage calls its reset after each share.
     */
    private EmojiPanel.CategoryChangeListener categoryListener;
    /**
     * Name of the selected category; the callbacks compare it with currentPage's name to drop
     * results for pages no longer shown.
     */
    private String currentCategory;
    private StickerCategoryPage currentPage;
    /**
     * Pages in the same order as the adapter and repository.getAllCategories(), so a category's
     * index in that array is its pager position.
     */
    private List<StickerCategoryPage> pages = new ArrayList<>();
    private ViewListAdapter adapter;

    public StickerPager(@NonNull Context context, EmojiPanel panel) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int orientation = context.getResources().getConfiguration().orientation;
        // An undefined orientation counts as portrait, which gives three-column pages.
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT
                || orientation == Configuration.ORIENTATION_UNDEFINED;

        repository = panel.getStickerDataProvider();
        // From here on, this pager receives every load result until reload clears the listener.
        repository.setListener(this);
        PagerScroller.applyToPager(viewPager, 200);
        adapter = new ViewListAdapter();

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores positions past the end of the page list, for example after reload has
                // cleared it.
                if (position < pages.size()) {
                    StickerCategoryPage page = pages.get(position);
                    if (page != null) {
                        currentPage = page;
                        // Scrolls the page back to its first row.
                        currentPage.refresh();
                        currentCategory = page.getCategoryName();

                        if (categoryListener != null) {
                            categoryListener.onCategoryChanged(currentCategory);
                        }

                        if (repository != null) {
                            // The category name picks the source: the history title loads saved
                            // history, the trending title loads the featured feed, and any other
                            // name is used as a search term.
                            if (TextUtils.equals(repository.getHistoryTitle(), currentCategory)) {
                                repository.loadHistory(getContext());
                            } else if (TextUtils.equals(repository.getTrendingTitle(), currentCategory)) {
                                repository.loadTrending(getContext());
                            } else {
                                repository.loadStickers(getContext(), currentCategory);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        //setup the N views
        CategoryItem[] categoryItems = repository.getAllCategories();
        StickerCategoryPage page;
        for (CategoryItem item: categoryItems) {
            page = new StickerCategoryPage.StickerViewBuilder(context)
                    .withCategoryName(item.getName())
                    .withDataSource(repository)
                    .withParent(this)
                    .withPortrait(portrait)
                    .build();
            page.setupView(context);
            page.setTag(item.getName());
            pages.add(page);
        }

        adapter.replaceViews(pages);
        // Opens on the trending page and records it as current.
        selectCategory(repository.getTrendingTitle());

        // When exactly two categories are known, a fetch of trending categories starts; its result
        // arrives in onCategoriesLoaded and adds pages.
        if (repository.getAllCategories().length == 2) {
            repository.loadCategories(getContext());
        }
    }

    /**
     * Fallback share used when the direct share fails. It sends the share_sticker string, filled
     * with the image URI, through the keyboard listener, or logs a KeyboardActionNoBindException
     * when no listener is bound; nothing happens while panel is null.
     */
    public void shareSticker(Uri uri) {
        if (panel != null) {
            KeyboardListener callback = panel.getKeyboardActionListener();
            if (callback != null) {
                callback.onToggle(getContext().getResources().getString(R.string.share_sticker, uri.toString()), false);
            } else {
                Crashlytics.logException(new KeyboardActionNoBindException());
            }
        }
    }

    public void setCategoryChangeListener(EmojiPanel.CategoryChangeListener listener) {
        this.categoryListener = listener;
    }

    public EmojiPanel.CategoryChangeListener getCategoryChangeListener() {
        return categoryListener;
    }

    public void setParent(EmojiPanel panel) {
        this.panel = panel;
    }

    /**
     * Notifies the listener of the current category again so the category strip can show it.
     */
    public void refresh() {
        if (!TextUtils.isEmpty(currentCategory)) {
            selectCategory(currentCategory);
        }
        if (categoryListener != null) {
            categoryListener.onCategoryChanged(currentCategory);
        }
    }

    public void selectTrending() {
        selectCategory(repository.getTrendingTitle());
    }

    /**
     * Selecting the current category again is ignored; an unknown name maps to index 0 but is
     * still stored as current.
     */
    public void selectCategory(String category) {
        if (!TextUtils.equals(category, currentCategory)) {
            int index = indexOfCategory(category);
            viewPager.setCurrentItem(index);
            currentCategory = category;
        }
    }

    /**
     * Linear search over the same list that was used to build the pages; returns 0 when no name
     * matches.
     */
    private int indexOfCategory(@NonNull String category) {
        CategoryItem[] categoryItems = repository.getAllCategories();
        for (int i = 0; i < categoryItems.length; ++i) {
            CategoryItem item = categoryItems[i];
            if (TextUtils.equals(item.getName(), category)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onStickersLoaded(final List<StickerData> stickers, int dataSize, boolean fromCache) {
        // Results are dropped while the pager is hidden, before any page is selected, or when
        // there is no panel.
        if (getVisibility() == VISIBLE && currentPage != null && panel != null) {
            if (stickers == null || stickers.isEmpty()) {
                // getHandler is null while the view is detached, so nothing is shown then; the
                // posted runnable checks the current page again, so a result that arrives after
                // the user has moved on is discarded.
                if (getHandler() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage != null && TextUtils.equals(currentPage.getCategoryName(), currentCategory)) {
                                currentPage.showEmptyState();
                            }
                        }
                    });
                }
            } else {
                if (getHandler() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage != null && TextUtils.equals(currentPage.getCategoryName(), currentCategory)) {
                                // The page itself decides whether to replace its list; see
                                // updateStickers.
                                currentPage.updateStickers(currentCategory, stickers);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showLoading() {
        // Shows the loading state only on the page that is still current when the runnable runs.
        if (getHandler() != null && currentPage != null) {

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (currentPage != null && TextUtils.equals(currentPage.getCategoryName(), currentCategory)) {
                        currentPage.setLoading(true);
                    }
                }
            });
        }
    }

    @Override
    public void onCategoriesLoaded(CategoryItem[] items) {
        if (getVisibility() == VISIBLE && currentPage != null && panel != null) {
            // Rebuilds the category strip from the full list, defaults first. Taps on it select
            // the matching page, a reset returns to the first category, and the last argument
            // tells whether history has entries.
            panel.populateCategories(false, repository.getAllCategories(), new EmojiPanel.CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    selectCategory(category);
                }

                @Override
                public void onCategoryReset() {
                    panel.showFirstCategory();
                }
            }, repository.getHistorySize() > 0);

            int orientation = getContext().getResources().getConfiguration().orientation;
            // Each new category gets a page appended to both the page list and the adapter, which
            // keeps their order aligned with getAllCategories.
            for (CategoryItem item: items) {
                boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED;
                StickerCategoryPage page = new StickerCategoryPage.StickerViewBuilder(getContext())
                        .withCategoryName(item.getName())
                        .withDataSource(repository)
                        .withParent(this)
                        .withPortrait(portrait)
                        .build();
                page.setupView(getContext());
                page.setTag(item.getName());
                pages.add(page);
                if (adapter != null) {
                    adapter.addView(page);
                    adapter.notifyDataSetChanged();
                }
            }

            selectCategory(currentCategory);
        }
    }

    @Override
    public void onError(final String category, Throwable e) {
        // The retry view goes on the current page only when it shows the category name passed in
        // the error.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Matches on the category string sent with the error, so an error reported for
                    // one category never shows retry on another page.
                    if (currentPage != null && TextUtils.equals(currentPage.getCategoryName(), category)) {
                        currentPage.setRetryCategory(category);
                    }
                }
            });
        }
    }

    /**
     * Cancels both the sticker request and the category request in flight.
     */
    public void cancelLoads() {
        if (repository != null) {
            repository.cancelAllLoads();
        }
    }

    @Override
    public void reload() {
        // Reloads only the children the ViewPager currently holds; each of those pages then drops
        // its pager reference.
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View view = viewPager.getChildAt(i);
                if (view instanceof Reloadable) {
                    ((Reloadable) view).reload();
                }
            }
        }

        pages.clear();
        if (repository != null) {
            // After this, the repository's callbacks reach no listener.
            repository.setListener(null);
        }
        if (panel != null) {
            panel = null;
        }
    }
}
