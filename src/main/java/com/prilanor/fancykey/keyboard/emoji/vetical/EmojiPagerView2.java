/*
 * Hosts a horizontal ViewPager with one CategoryGridView per kaomoji category and keeps the
 * current category name in step with the visible page. The constructor fixes the column count,
 * builds a grid for each category from the data source, leaving out the history page while history
 * is empty, hands the grids to a ViewListAdapter and selects the default category. When a page is
 * selected it is scrolled to the top, its history is reloaded if it is the history page, and it is
 * rescaled and recolored before the category listener is told. insertCurrentCategory later adds
 * the history page at the front when it is missing.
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
import com.prilanor.fancykey.keyboard.emoji.KaomojiDataSource;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class EmojiPagerView2 extends FrameLayout implements Reloadable {
    private EmojiPanel.CategoryChangeListener categoryChangeListener;
    private KaomojiDataSource dataSource;
    private KeyboardListener keyboardActionListener;
    /**
     * Kept in the same order as the adapter's pages; onPageSelected and indexOfCategory rely on
     * index i here being page i.
     */
    private List<CategoryGridView> categoryViews = new ArrayList<>();
    private EmojiSizeHelper spanCalculator;
    private ViewPager pager;
    private int spanCount;
    private String currentCategory;
    private ViewListAdapter adapter;

    public EmojiPagerView2(@NonNull Context context, EmojiPanel panel) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int orientation = context.getResources().getConfiguration().orientation;
        // Both branches currently use the same column count
        if (orientation == Configuration.ORIENTATION_UNDEFINED || orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        } else {
            spanCount = 3;
        }
        // The panel must already hold its listener and kaomoji data provider, since the data
        // source is read below for categories and history.
        setKeyboardActionListener(panel.getKeyboardActionListener());
        this.spanCalculator = new EmojiSizeHelper(context);
        setDataSource((KaomojiDataSource) panel.getKaomojiDataProvider());

        PagerScroller.applyToPager(pager, 200);
        adapter = new ViewListAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page index with no grid here, for example after reload has
                // cleared categoryViews while the adapter still has pages.
                if (position < categoryViews.size()) {
                    CategoryGridView gridView = (CategoryGridView) categoryViews.get(position);
                    if (gridView != null) {
                        gridView.scrollToTop();
                        currentCategory = gridView.getCategoryName();
                        // The history page is refreshed every time it is shown
                        if (TextUtils.equals(dataSource.getHistoryKey(), currentCategory)) {
                            // History changes while the keyboard is in use, so it is loaded again
                            // from the data source each time this page is shown.
                            gridView.replaceItems(dataSource.getHistory());
                        }
                        gridView.updateSpans();
                        gridView.applyTextColor();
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

        CategoryItem[] categories = this.dataSource.getCategories();
        for (CategoryItem item : categories) {
            // Skip the history page while there is no history yet
            if (!TextUtils.equals(item.getName(), dataSource.getHistoryKey()) || !dataSource.getHistory().isEmpty()) {
                CategoryGridView gridView = new CategoryGridView.Builder(context)
                        .withSpanCount(spanCount)
                        .withDataSource(dataSource)
                        .withParent(this)
                        .withCategoryName(item.getName())
                        .withSpanCalculator(spanCalculator).build();
                gridView.setTag(item.getName());
                gridView.initialize(context);
                categoryViews.add(gridView);
            }
        }
        // replaceViews copies the list, so later changes to categoryViews must also be made in the
        // adapter, as insertCurrentCategory does.
        adapter.replaceViews(categoryViews);
        // No category listener can be set yet inside the constructor, so this selection notifies
        // nobody.
        selectCategory(dataSource.getDefaultCategory());
    }

    public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setOnCategoryChangeListener(EmojiPanel.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    public void setDataSource(KaomojiDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public KeyboardListener getKeyboardActionListener() {
        return keyboardActionListener;
    }

    public EmojiPanel.CategoryChangeListener getOnCategoryChangeListener() {
        return categoryChangeListener;
    }

    public KaomojiDataSource getDataSource() {
        return dataSource;
    }

    /**
     * selectCategory does nothing when given the current name, so the effect here is to send the
     * current name to the listener again.
     */
    public void refresh() {
        if (categoryChangeListener != null) {
            categoryChangeListener.onCategoryChanged(currentCategory);
        }
        selectCategory(currentCategory);
    }

    /**
     * Unknown names show the first page, and currentCategory records the name of that page.
     */
    public void selectCategory(@NonNull String category) {
        // Example: pages [history, A, B], current A, select Z: indexOfCategory returns 0, the
        // pager moves to page 0 and currentCategory becomes the history key.
        if (!TextUtils.equals(category, currentCategory)) {
            int index = indexOfCategory(category);
            pager.setCurrentItem(index);
            // With no pages, index 0 is out of range and the requested name is kept.
            currentCategory = index < categoryViews.size()
                    ? categoryViews.get(index).getCategoryName() : category;
        }
    }

    private int indexOfCategory(@NonNull String category) {
        for (int i = 0; i < categoryViews.size(); i++) {
            if (TextUtils.equals(categoryViews.get(i).getCategoryName(), category)) {
                return i;
            }
        }
        // Falling back to 0 instead of -1 keeps the index valid for setCurrentItem.
        return 0;
    }

    public void insertCurrentCategory() {
        if (categoryChangeListener == null) {
            return;
        }
        // Scans by name because the history page may have been left out at construction.
        boolean have = false;
        String historyKey = dataSource.getHistoryKey();
        for (CategoryGridView gridView : categoryViews) {
            if (TextUtils.equals(gridView.getCategoryName(), historyKey)) {
                have = true;
                break;
            }
        }
        // Add the history page in front if it is not shown yet
        if (!have) {
            CategoryGridView gridView = new CategoryGridView.Builder(getContext())
                    .withSpanCount(spanCount)
                    .withDataSource(dataSource)
                    .withParent(this)
                    .withCategoryName(dataSource.getHistoryKey())
                    .withSpanCalculator(spanCalculator).build();
            gridView.setTag(dataSource.getHistoryKey());
            gridView.initialize(getContext());
            // Inserted at 0 in both lists so their positions stay matched. After
            // notifyDataSetChanged, getItemPosition reports each existing page one index later, so
            // the pager goes on showing the same grid.
            categoryViews.add(0, gridView);
            adapter.insertView(0, gridView);
            adapter.notifyDataSetChanged();
        }
        // Sent whether or not a page was added.
        categoryChangeListener.onCategoryReset();
    }

    @Override
    public void reload() {
        if (pager != null) {
            // Only pages currently attached as pager children are reloaded; grids outside the
            // range the pager keeps attached are not reached.
            int count = pager.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = pager.getChildAt(i);
                if (child instanceof Reloadable) {
                    ((Reloadable) child).reload();
                }
            }
        }
        // Clears only this list; the adapter still holds its own copy of the views.
        categoryViews.clear();
    }
}
