/*
 * Shows the categories of config as pages of a ViewPager, one EmojiArtListView per category, taken
 * from the EmojiArtCache that the EmojiPanel provides. The constructor builds the pages, hands
 * them to a ViewListAdapter and selects the default category. selectCategory and the page-change
 * listener keep currentCategory in step with the shown page and tell the category change listener.
 * The history page is left out while the history is empty, and ensureRecentCategory can later
 * insert it at the front. reload tears the pages down, and the view is registered with
 * ThemeManager while it is attached.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.keyboard.emoji.EmojiArtCache;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CategoryPagerView extends FrameLayout implements Reloadable, ThemeCallback {

    /**
     * Supplies the categories, the history and the default category. Pages are handed this same
     * object when they are built, so replacing it later through setConfig does not change pages
     * that already exist.
     */
    private EmojiArtCache config;

    /**
     * Kept in the same order as the views given to pageAdapter, so a pager position is used
     * directly as an index here.
     */
    private List<EmojiArtListView> pages = new ArrayList<>();

    private EmojiPanel.CategoryChangeListener categoryChangeListener;


    private ViewPager pager;

    // current category
    private String currentCategory;

    // column count of each page
    private int spanCount;

    // adapter for ViewPager.
    private ViewListAdapter pageAdapter;

    // listener that receives action-related events, like keypress
    private KeyboardListener keyboardListener;


    public CategoryPagerView(Context context, EmojiPanel emojiPanel) {
        super(context);

        pager = new ViewPager(context);
        addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The column count is decided once, from the orientation at construction. An undefined
        // orientation is treated as portrait, and a later rotation does not change pages that are
        // already built.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT ||
                orientation == Configuration.ORIENTATION_UNDEFINED) {
            // two columns in portrait
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        // config has to be set here, before the category loop and the first selectCategory read
        // it.
        setConfig((EmojiArtCache) emojiPanel.getArtDataProvider());

        PagerScroller.applyToPager(pager, 200);

        pageAdapter = new ViewListAdapter();
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position with no matching entry in pages is ignored, for instance after reload
                // has cleared the list.
                if (position < pages.size()) {
                    EmojiArtListView gridView = pages.get(position);
                    if (gridView != null) {
                        // Each newly shown page starts at its top. The history page is refilled
                        // from config.getHistory() on every selection, so it shows the current
                        // history rather than what was loaded when the page was built.
                        gridView.scrollToTop();
                        currentCategory = gridView.getCategoryName();
                        if (TextUtils.equals(config.getHistoryCategory(), currentCategory)) {
                            gridView.updateArts(config.getHistory());
                        }
                        gridView.updateWidth();
                        if (categoryChangeListener != null) {
                            categoryChangeListener.onCategoryChanged(currentCategory);
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CategoryItem[] categories = config.getCategories();


        keyboardListener = emojiPanel.getKeyboardActionListener();
        // The history category gets no page while the history is empty. Every other category gets
        // one page, tagged with its name and built with the shared span count, data source, parent
        // and key listener.
        for (CategoryItem category : categories) {
            if (!(TextUtils.equals(category.getName(), config.getHistoryCategory())
                    && config.getHistory().isEmpty())) {
                EmojiArtListView view = new EmojiArtListView.EmojiArtListViewBuilder(context)
                        .setSpanCount(spanCount)
                        .setCategoryName(category.getName())
                        .setDataSource(config)
                        .setParent(this)
                        .setKeyboardActionListener(keyboardListener)
                        .build();
                view.setTag(category.getName());
                view.initView(context);
                pages.add(view);
            }
        }
        // Pages reach the adapter only after all of them are built. The default category is then
        // selected, and page 0 is shown if no page matches it.
        pageAdapter.replaceViews(pages);
        selectCategory(config.getMoodCategory());
    }

    public void setOnCategoryChangeListener(EmojiPanel.CategoryChangeListener listener) {
        categoryChangeListener = listener;
    }

    /**
     * Only pages built after this call, such as a history page added by ensureRecentCategory,
     * receive the new listener. Pages already built keep the one passed to their builder.
     */
    public void setKeyboardActionListener(KeyboardListener listener) {
        keyboardListener = listener;
    }


    public EmojiPanel.CategoryChangeListener getOnCategoryChangeListener() {
        return categoryChangeListener;
    }

    public void setConfig(EmojiArtCache gifConfig) {
        this.config = gifConfig;
    }

    /**
     * select category
     */
    public void selectCategory(@NonNull String category) {
        // Worked case: with pages [history, smileys], selecting "flags" finds no match, so page 0
        // is shown and currentCategory becomes "history". With no pages at all, the pager is asked
        // for item 0 and "flags" itself is stored.
        if (!TextUtils.equals(category, currentCategory)) {
            int index = indexOfCategory(category);
            pager.setCurrentItem(index);
            // When no page matched, page 0 is shown and its name is stored.
            currentCategory = index < pages.size() ? pages.get(index).getCategoryName() : category;
        }
    }

    public void selectDefaultCategory() {
        selectCategory(config.getMoodCategory());
    }

    /**
     * Notifies the listener of the current category and selects it again.
     */
    public void reselectCategory() {
        // The listener is told first. The following selectCategory call does nothing, because its
        // argument equals currentCategory, so this method only re-sends the notification.
        if (categoryChangeListener != null) {
            categoryChangeListener.onCategoryChanged(currentCategory);
        }
        selectCategory(currentCategory);
    }

    /**
     * Linear search by name that returns the first match. It returns 0 rather than -1 when nothing
     * matches, even for an empty list.
     */
    private int indexOfCategory(@NonNull String category) {
        for (int i = 0; i < pages.size(); i++) {
            if (TextUtils.equals(pages.get(i).getCategoryName(), category)) {
                return i;
            }
        }
        return 0;
    }

    public void ensureRecentCategory() {
        // Without a listener nothing happens at all, not even the page insertion below.
        if (categoryChangeListener == null) {
            return;
        }

        String recentCategoryName = config.getHistoryCategory();
        boolean recentAdded = false;
        for (EmojiArtListView page : pages) {
            String name = page.getCategoryName();
            if (TextUtils.equals(name, recentCategoryName)) {
                recentAdded = true;
                break;
            }
        }
        // Unlike the constructor, this adds the history page even when the history is empty. The
        // page goes in at index 0 of both pages and the adapter so the two stay aligned, which
        // moves every other page up by one position.
        if (!recentAdded) {
            // Add the page at the 0 index
            EmojiArtListView view =
                    new EmojiArtListView.EmojiArtListViewBuilder(getContext())
                            .setSpanCount(spanCount)
                            .setCategoryName(config.getHistoryCategory())
                            .setDataSource(config)
                            .setParent(this)
                            .setKeyboardActionListener(keyboardListener).build();

            view.setTag(config.getHistoryCategory());
            view.initView(getContext());
            pages.add(0, view);
            pageAdapter.insertView(0, view);
            pageAdapter.notifyDataSetChanged();
        }
        // Sent whether or not a page was added.
        categoryChangeListener.onCategoryReset();
    }

    @Override
    public void reload() {
        // Only views that are currently children of the pager are reloaded. Any other pages are
        // just dropped from the list by clear().
        if (pager != null) {
            int count = pager.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = pager.getChildAt(index);
                if (child instanceof Reloadable) {
                    ((Reloadable) child).reload();
                }
            }
        }
        pages.clear();
    }

    @Override
    public void onComplete() {
        // Forwards completion to every page still in the list; after reload this reaches none.
        for (EmojiArtListView page : pages) {
            page.onComplete();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with ThemeManager here is paired with removal on detach.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }
}
