/*
 * Shows GIF categories as swipeable pages in a ViewPager, one GifCategoryView per category that
 * the GifRepository reports, and acts as that repository's load listener. Selecting a page makes
 * it currentPage and asks the repository to show history, load trending or run a search named
 * after the category. The repository's callbacks then update currentPage only. The page listener
 * and selectCategory share pages, currentPage and categoryName, and pages must stay index-aligned
 * with the adapter's views. The constructor takes the repository from the panel but does not keep
 * the panel, so setParent must run before shareGif, and reload detaches everything.
 */
package com.prilanor.fancykey.keyboard.gif;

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

/**
 * Lint flags a View without the standard constructors; this one needs an EmojiPanel, so it can
 * only be built in code.
 */
@SuppressLint("ViewConstructor")
public class GifCategoryView2 extends FrameLayout implements Reloadable,GifLoadListener {

    private ViewPager viewPager;
    /**
     * Page order equals pager position order: pages.get(i) is the view the adapter shows at
     * position i.
     */
    private List<GifCategoryView> pages = new ArrayList<>();
    private EmojiPanel panel;
    private EmojiPanel.CategoryChangeListener categoryChangeListener;
    private GifRepository gifDataProvider;
    /**
     * Null until a page has been selected; load callbacks do nothing while it is null.
     */
    private GifCategoryView currentPage;
    /**
     * Name of the last selected category; selectCategory uses it to skip a request for the
     * category already chosen.
     */
    private String categoryName;
    private ViewListAdapter adapter;
    /**
     * An undefined orientation is treated as portrait; the flag is handed to every page built
     * here.
     */
    private boolean isPortrait;

    public GifCategoryView2(@NonNull final Context context, EmojiPanel parent) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        gifDataProvider = parent.getGifDataProvider();
        // From here on the repository's load results arrive in onGifsLoaded, onLoadStarted and
        // onLoadFailed.
        gifDataProvider.setListener(this);
        int orientation = context.getResources().getConfiguration().orientation;
        isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == Configuration.ORIENTATION_UNDEFINED);
        PagerScroller.applyToPager(viewPager,200);
        adapter = new ViewListAdapter();
        viewPager.setAdapter(adapter);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond pages are ignored, so a selection reported after reload has
                // emptied pages changes nothing.
                if(position < pages.size()) {
                    GifCategoryView view = pages.get(position);
                    if (view != null) {
                        currentPage = view;
                        currentPage.scrollToTop();
                        categoryName = currentPage.getCategoryName();

                        if(gifDataProvider != null) {
                            if (categoryChangeListener != null) {
                                categoryChangeListener.onCategoryChanged(categoryName);
                            }

                            // The category name picks the request: the history title shows saved
                            // history, the trending title loads trending, and any other name is
                            // sent as a search query, e.g. a page named "cats" calls
                            // loadSearchResults("cats").
                            if (TextUtils.equals(gifDataProvider.getHistoryTitle(), categoryName)) {
                                gifDataProvider.showHistory();
                            } else if (TextUtils.equals(gifDataProvider.getTrendingTitle(), categoryName)) {
                                gifDataProvider.loadTrending();
                            } else {
                                gifDataProvider.loadSearchResults(categoryName);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageListener);

        CategoryItem[] categories = gifDataProvider.getCategories();
        // Pages are built in the repository's category order, so the history page keeps its place
        // when it is included.
        for (CategoryItem item : categories) {
            // the history page is only shown once there is history
            if (!TextUtils.equals(item.getName(), gifDataProvider.getHistoryTitle()) || !gifDataProvider.getHistory().isEmpty()) {
                GifCategoryView categoryView = new GifCategoryView.GifCategoryViewBuilder(context)
                        .withCategoryName(item.getName())
                        .withDataSource(gifDataProvider)
                        .withParent(this)
                        .withPortrait(isPortrait)
                        .build();
                categoryView.createContent(context);
                categoryView.setTag(item.getName());
                pages.add(categoryView);
            }
        }
        // Hands the finished list to the adapter in one call, so adapter positions match pages
        // indexes.
        adapter.replaceViews(pages);
        // With categoryName still null, this moves the pager to the trending page, or to page 0 if
        // no page has that name.
        selectCategory(gifDataProvider.getTrendingTitle());
        // The pager reports no selection of the page it already shows (trending is page 0 while
        // there is no history page), and only a selection loads a page.
        if (currentPage == null) {
            pageListener.onPageSelected(viewPager.getCurrentItem());
        }
    }


    /**
     * Sends the localized share_gif text, filled with the URL, through the keyboard listener's
     * onToggle; with no listener it only records a KeyboardActionNoBindException in Crashlytics.
     * Reads panel, so setParent must have been called first.
     */
    public void shareGif(Uri url) {
        KeyboardListener listener = panel.getKeyboardActionListener();
        if (listener != null) {
            listener.onToggle(getContext().getResources().getString(R.string.share_gif, url.toString()), false);
        } else {
            Crashlytics.logException(new KeyboardActionNoBindException());
        }
    }

    public void setCategoryChangeListener(EmojiPanel.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    public EmojiPanel.CategoryChangeListener getCategoryChangeListener() {
        return categoryChangeListener;
    }

    public void setParent(EmojiPanel parent) {
        panel = parent;
    }

    /**
     * Returns to the trending page; nothing happens if trending is already the selected category.
     */
    public void refreshCategory() {
        selectCategory(gifDataProvider.getTrendingTitle());
    }

    /**
     * The listener is notified with categoryName even when it is empty or null.
     */
    public void reselectCategory() {
        if (!TextUtils.isEmpty(categoryName)) {
            selectCategory(categoryName);
        }

        if (categoryChangeListener != null) {
            categoryChangeListener.onCategoryChanged(categoryName);
        }
    }

    /**
     * setCurrentItem fires onPageSelected only when the index actually changes, and that is what
     * starts the load; categoryName is then set to the requested name. An unknown name goes to
     * page 0.
     */
    public void selectCategory(String category) {
        if (!TextUtils.equals(category, categoryName)) {
            int index = indexOfCategory(category);
            viewPager.setCurrentItem(index);
            categoryName = category;
        }
    }

    /**
     * Linear search by page name with 0 as fallback; e.g. with pages [history, trending, "cats"],
     * "cats" gives 2 and "dogs" gives 0.
     */
    private int indexOfCategory(@NonNull String category) {
        for (int i=0; i<pages.size(); i++) {
            if(TextUtils.equals(pages.get(i).getCategoryName(),category)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Results are applied only while this view is visible, and always to currentPage under
     * categoryName, whatever request produced them. A null or empty list shows the loading state
     * instead of updating the grid.
     */
    @Override
    public void onGifsLoaded(List<GifData> items) {
        if (getVisibility() == View.VISIBLE && currentPage != null) {
            if (items == null || items.isEmpty()) {
                currentPage.showLoading();
            } else {
                currentPage.setGifsShown(false);
                currentPage.updateGifs(categoryName, items);
            }
        }
    }

    /**
     * Sets the current page's gifs-shown flag to true when a load begins; onGifsLoaded sets it
     * back to false before updating.
     */
    @Override
    public void onLoadStarted() {
        if(currentPage != null) {
            currentPage.setGifsShown(true);
        }
    }

    /**
     * Stores the failed category on the current page through setRetryCategory; the error itself is
     * not passed on.
     */
    @Override
    public void onLoadFailed(String category, Throwable error) {
        if(currentPage != null) {
            currentPage.setRetryCategory(category);
        }
    }

    /**
     * Only cancels the repository's pending requests; nothing is loaded again here.
     */
    public void refreshGifs() {
        if (gifDataProvider != null) {
            gifDataProvider.cancelRequests();
        }

    }

    /**
     * Runs only with a category listener set. If no page carries the history title, a history page
     * is built and put first, in pages and in the adapter together so their indexes stay aligned;
     * every other page shifts up by one, e.g. trending moves from 0 to 1. The listener's
     * onCategoryReset is called either way.
     */
    public void ensureCurrentCategory() {
        if (categoryChangeListener != null) {
            String current = gifDataProvider.getHistoryTitle();
            boolean found = false;
            for (GifCategoryView view : pages) {
                if (TextUtils.equals(view.getCategoryName(),current)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                GifCategoryView categoryView = new GifCategoryView.GifCategoryViewBuilder(getContext())
                        .withCategoryName(current)
                        .withDataSource(gifDataProvider)
                        .withParent(this)
                        .withPortrait(isPortrait)
                        .build();
                categoryView.createContent(getContext());
                categoryView.setTag(current);
                pages.add(0,categoryView);
                adapter.insertView(0,categoryView);
                adapter.notifyDataSetChanged();
            }
            categoryChangeListener.onCategoryReset();
        }
    }

    /**
     * Only pager children currently attached are reloaded, because pages itself is not walked.
     * Then pages is emptied, the panel dropped and this view removed as the repository's listener,
     * so later load results no longer reach it.
     */
    @Override
    public void reload() {
        if (viewPager != null) {
            int count = viewPager.getChildCount();
            for (int i=0; i<count; i++) {
                View view = viewPager.getChildAt(i);
                if (view instanceof Reloadable) {
                    ((Reloadable) view).reload();
                }
            }
        }
        pages.clear();
        if (panel != null) {
            panel = null;
        }
        if (gifDataProvider != null) {
            gifDataProvider.setListener(null);
        }
    }

}
