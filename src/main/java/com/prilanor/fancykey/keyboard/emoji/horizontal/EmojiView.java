/*
 * Shows every emoji category as one continuous horizontal ViewPager, with a page indicator that
 * tracks the position inside the current category. Each category spans ceil(size / 27) pages,
 * except "History", which always takes one. setParent must be called first: it records the
 * orientation and builds the pager, and every page lookup reads emoji data through the parent
 * panel. getCategoryByPosition turns a global page index into a category name plus the offset of
 * that page's first emoji. The adapter uses it to fill pages, and the page-change listener uses it
 * to move the indicator, load a native ad and report category changes.
 */
package com.prilanor.fancykey.keyboard.emoji.horizontal;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.PageIndicatorView;

import java.util.List;

public class EmojiView extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener, Reloadable, ThemeCallback {

    @BindView(R.id.emoji_pager)
    ViewPager pager;
    @BindView(R.id.emoji_indicator)
    PageIndicatorView indicatorView;

    /**
     * Category of the last selected page; it stays null until the first onPageSelected, and
     * onPageScrolled treats null as "same category".
     */
    private String currentCategory;
    /**
     * Total page count across all categories, summed in setupPager and returned by the adapter's
     * getCount.
     */
    private int pageCount;
    private EmojiPanel panel;
    /**
     * Orientation captured in setParent; instantiateItem uses it to choose a 7x4 grid for portrait
     * or undefined and a 10x3 grid otherwise.
     */
    private int pageMode;
    /**
     * Page that receives ad loads and cancelPendingPress; destroyItem clears it when that view is
     * removed.
     */
    private EmojiPageView currentPage;
    private EmojiPagerAdapter adapter;
    private EmojiPanel.CategoryChangeListener categoryChangeListener;
    private NativeAdPlacement adPlacement;
    private String emojiSystem;

    /**
     * Entry point: panel must be set before setupPager, because counting pages and the adapter
     * both read panel's emoji data.
     */
    public void setParent(EmojiPanel panel) {
        this.panel = panel;
        pageMode = getResources().getConfiguration().orientation;
        setupPager();
    }

    /**
     * Theme callback: the indicator takes the theme's settings text color, at 90% alpha for the
     * active dot and 50% for idle ones.
     */
    @Override public void onComplete() {
        final int textColor = ThemeManager.getInstance()
                .getTheme(getContext())
                .getColor("Setting_Text_Color_Key");

        indicatorView.setActiveColor(ColorUtils.withAlpha(textColor, 0.9f));
        indicatorView.setIdleColor(ColorUtils.withAlpha(textColor, 0.5f));
    }

    public EmojiPanel.CategoryChangeListener getCategoryChangeListener() {
        return categoryChangeListener;
    }

    public void setCategoryChangeListener(EmojiPanel.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThemeManager.getInstance().addListener(this, this.getContext());
        // The preference listener is unregistered in reload, not in onDetachedFromWindow.
        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Recycles the ad placement, forwards reload to each EmojiPageView currently attached to the
     * pager, and drops panel. Anything that reads panel afterwards needs setParent again.
     */
    @Override public void reload() {
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (adPlacement != null) {
            adPlacement.recycle();
        }
        if (pager != null) {
            final int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pager.getChildAt(i);
                if (view instanceof EmojiPageView) {
                    ((EmojiPageView) view).reload();
                }
            }
        }
        this.panel = null;
    }

    private void setupPager() {
        // Pages are counted before setAdapter, because the adapter's getCount returns pageCount.
        for (CategoryItem dataGroup : panel.getEmojiData().getEmojiCategories()) {
            pageCount += countPages(dataGroup.getName());
        }
        adPlacement = AdConfigManager.getInstance().getPlacement("EmojiIcon");
        emojiSystem = UserSettings.getInstance().getEmojiStyleDir("emoji_system");
        adapter = new EmojiPagerAdapter(emojiSystem, adPlacement);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Global index and emoji offset of the last selected page, used while a scroll crosses
            // a category boundary.
            int lastPosition = 0;
            int lastCount = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Pair<String, Integer> dataByPosition = getCategoryByPosition(position);
                if (dataByPosition != null) {
                    indicatorView.setPageState(countPages(dataByPosition.first),
                            dataByPosition.second / getEmojiCountPerPage(), positionOffset);
                    // Inside the current category, the indicator follows the scrolled page. While
                    // crossing into another category, it keeps the previous category's page count
                    // and last index, and the offset is shifted by -1 when moving backward.
                    if (dataByPosition.first.equals(currentCategory) || currentCategory == null) {
                        indicatorView.setPageState(countPages(dataByPosition.first),
                                dataByPosition.second / getEmojiCountPerPage(), positionOffset);
                    } else {
                        if (lastPosition < position) {
                            indicatorView.setPageState(countPages(currentCategory), lastCount / getEmojiCountPerPage(),
                                    positionOffset);
                        } else {
                            indicatorView.setPageState(countPages(currentCategory), lastCount / getEmojiCountPerPage(),
                                    positionOffset - 1.0f);
                        }
                    }
                    // Any scroll movement cancels pending presses on the pages.
                    refreshCurrentPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                Pair<String, Integer> dataByPosition = getCategoryByPosition(position);
                if (dataByPosition != null) {
                    // The adapter only sets data when a page is instantiated, so the page at index
                    // 0 is refilled here with its category's current emoji list.
                    if (position == 0) {
                        View emojiView = pager.findViewWithTag(0);
                        if (emojiView != null && (emojiView instanceof EmojiPageView)) {
                            ((EmojiPageView) emojiView).setPageData(panel.getEmojiData().getEmojisForCategory(dataByPosition.first),
                                    dataByPosition.second);
                        }
                    }
                    indicatorView.setPageState(countPages(dataByPosition.first),
                            dataByPosition.second / getEmojiCountPerPage(), 0);
                    currentCategory = dataByPosition.first;
                    lastCount = dataByPosition.second;
                    lastPosition = position;
                    // Pages are tagged with their position in instantiateItem, so this finds the
                    // selected page only while it is attached; otherwise currentPage becomes null.
                    currentPage = (EmojiPageView) pager.findViewWithTag(position);
                    if (currentPage != null) {
                        currentPage.loadNativeAd(adPlacement);
                    }
                    if (categoryChangeListener != null) {
                        categoryChangeListener.onCategoryChanged(currentCategory);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Cancels the pending press only on currentPage when there is one; otherwise it cancels it on
     * every attached EmojiPageView child.
     */
    public void refreshCurrentPage() {
        if (currentPage != null) {
            currentPage.cancelPendingPress();
        } else {
            final int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pager.getChildAt(i);
                if (view instanceof EmojiPageView) {
                    ((EmojiPageView) pager.getChildAt(i)).cancelPendingPress();
                }
            }
        }
    }

    /**
     * Walks the categories, adding up their page counts, until position falls inside one. Example:
     * A has 60 emojis (3 pages) and B has 27 (1 page). Position 2 gives (A, 2*27 = 54). Position 3
     * passes A (3 < 3 is false, count becomes 3) and gives (B, 0). A position at or past the total
     * logs an error and returns null.
     */
    private Pair<String, Integer> getCategoryByPosition(int position) {
        Pair<String, Integer> res = null;
        final CategoryItem[] emojiCategories = panel.getEmojiData().getEmojiCategories();
        int count = 0;
        for (CategoryItem group : emojiCategories) {
            int pageCount = countPages(group.getName());
            if (position < count + pageCount) {
                int emojiPosition = (position - count) * getEmojiCountPerPage();
                res = new Pair<>(group.getName(), emojiPosition);
                break;
            }
            count += pageCount;
        }
        if (res == null) {
            SystemUtils.logError("getEmojiDataByPosition not found");
        }
        return res;
    }

    /**
     * Non-History categories use ceil(size / 27) with float division: 28 emojis give 2 pages, 27
     * give 1, and an empty list gives 0, so an empty category adds no pages.
     */
    private int countPages(String category) {
        int pages = 0;
        final List<String> emojis = panel.getEmojiData().getEmojisForCategory(category);
        if (TextUtils.equals(category, "History")) {
            pages = 1;
        } else {
            final int emojiCountPerPage = getEmojiCountPerPage();
            pages = (int) Math.ceil(1.0f * emojis.size() / emojiCountPerPage);
        }
        return pages;
    }

    /**
     * The indicator index is the emoji offset divided by this value, so it must match the offsets
     * built in getCategoryByPosition.
     */
    private int getEmojiCountPerPage() {
        //default is 3 * 9
        return 27;
    }

    /**
     * Only when the log flag becomes enabled does the adapter refresh. getItemPosition returns
     * POSITION_NONE, so every page is rebuilt, and instantiateItem hides its ad view.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("TAG_IS_FK_LOG".equals(key)) {
            if (UsageDataStore.getInstance().isFkLogEnabled() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected EmojiView() {
        super(null);
    }

    /**
     * Creates one EmojiPageView per global page index, from 0 to pageCount - 1.
     */
    private class EmojiPagerAdapter extends PagerAdapter {
        private String emojiType;
        private NativeAdPlacement adPlacement;

        public EmojiPagerAdapter(String emojiType, NativeAdPlacement adPlacement) {
            this.emojiType = emojiType;
            this.adPlacement = adPlacement;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof EmojiPageView) {
                container.removeView((EmojiPageView) object);
            }
            // Clearing currentPage here keeps later ad loads and press cancels off a removed view.
            if (object == currentPage) {
                currentPage = null;
            }
        }

        /**
         * The page is filled with its category's list starting at that page's first-emoji offset.
         * The tag is set even when the category lookup fails, so findViewWithTag stays consistent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final EmojiPageView emojiView = (EmojiPageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_emoji_page, container, false);

            Pair<String, Integer> dataByPosition = getCategoryByPosition(position);
            if (dataByPosition != null) {
                emojiView.setPageData(panel.getEmojiData().getEmojisForCategory(dataByPosition.first), dataByPosition.second);
                emojiView.selectCategory(emojiType);
                if (pageMode == Configuration.ORIENTATION_PORTRAIT || pageMode == Configuration.ORIENTATION_UNDEFINED) {
                    emojiView.setGridSize(7, 4);
                } else {
                    emojiView.setGridSize(10, 3);
                }
                emojiView.setKeyboardActionListener(panel.getKeyboardActionListener());
                emojiView.setParent(EmojiView.this);
                emojiView.setDataSource(panel.getEmojiData());
                // With the log flag on, the ad view is hidden and no ad is loaded for the first
                // page.
                if (UsageDataStore.getInstance().isFkLogEnabled()) {
                    emojiView.hideAdView();
                } else {
                    emojiView.showAdView();
                }
                container.addView(emojiView);
            }
            emojiView.setTag(position);
            // The first page created after currentPage became null takes its place and loads an
            // ad, which covers the initial page before any onPageSelected fires.
            if (currentPage == null) {
                currentPage = emojiView;
                if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                    currentPage.loadNativeAd(adPlacement);
                }
            }
            return emojiView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
            return POSITION_NONE;
        }
    }
}
